package norvora.util.client.path.resolver;

import norvora.util.client.ClientException;
import norvora.util.common.JDEException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.path.Step;
import norvora.util.resources.XMLParserCache;
import norvora.widget.render.advisor.SmartPanelAdvisorRenderer;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Advice PathResolver implementation.
 * 
 * The first step is the selector, this is the action that is being
 * performed. The predicates of that step depend on the selector.
 * 
 * /[Selector][Predicate]...
 * [Predicate] - Predicates are used to:
 * <p>
 * <li>Filter results, 
 * EG: adviceContextID,timeStamp
 * <li>Provide parameters 
 * EG: adviceContextKeyName,parameters,excludedAdviceItemTypes
 * <p>
 * [selector] - get - Resolves advice for given parameters
 * Mandatory Predicate - 
 * <li>[1] - adviceContextKeyName
 * <li>[2] - advice parameters
 * <li>[3] - Excluded Advice Item Types
 * <p>                                                      
 * [selector] - ping - Determines if new advice is available compared to the current advice
 * of a form, The current advice is passed in as a mandatory predicate
 * Mandatory Predicate - 
 * <li>[1] - adviceContextID
 * <li>[2] - timeStamp
 * <p>
 * Example:
 * 		/ping[adviceContextID][timeStamp]
 */
public class AdvicePathResolver implements ApplicationPathResolver {

  /*
   * Raw get, this method expects a fully formed path.
   */
  @Override
  public final Object getRaw(Path p) throws DataAccessException {

    Object jObject = null;

    try {

      jObject = resolvePath(p);

    } catch (final ClientException e) {

      throw new DataAccessException(
        -121615, e);

    } catch (final JDEException e) {

      throw new DataAccessException(
        -121615, e);

    } catch (final JSONException e) {

      throw new DataAccessException(
        -121615, e);

    } catch (final ParserConfigurationException e) {

      throw new DataAccessException(
        -121615, e);

    } catch (final SAXException e) {

      throw new DataAccessException(
        -121615, e);

    } catch (final IOException e) {

      throw new DataAccessException(
        -121615, e);

    } catch (final ParseException e) {

      throw new DataAccessException(
        -121615, e);

    } catch (XPathExpressionException e) {

      throw new DataAccessException(
        -121615, e);

    }

    return jObject;
  }

  @Override
  public final String get(Path p) throws DataAccessException {

    return getRaw(p).toString();
  }

  @Override
  public final int getMinimumPathSize() {

    return 1;
  }

  /**
   * Targeted on the first step.
   * 
   * @param p the path to resolve
   * @return Object of JSONObject
   * @throws JDEException
   * @throws JSONException
   * @throws DataAccessException 
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   * @throws ParseException
   * @throws XPathExpressionException
   */
  private JSONObject resolvePath(Path p) throws JDEException, JSONException,
      ParserConfigurationException, SAXException, IOException, ParseException,
      XPathExpressionException {

    // A place to hold the json
    JSONObject jsonObj = new JSONObject();

    Step s = p.getStep(0);

    if (s.getSelector().equals("get")) {
      jsonObj = getAdvice(s, p);
    } else if (s.getSelector().equals("ping")) {
      jsonObj = ping(s, p);
    }

    return jsonObj;
  }

  /**
   * Facade Pass through to determine if new advice is available.
   * 
   * @param s the step holding the predicates
   * @param p the path being resolved
   * @return JSON object holding hasAdviceChanged
   * @throws JDEException
   * @throws JSONException
   * @throws ParseException 
   */
  private JSONObject ping(Step s, Path p) throws JDEException, JSONException,
      ParseException {

    // A place to hold the json
    JSONObject jsonObj = new JSONObject();

    // Not enough predicates to fulfill a ping
    if (s.size() != 2) {
      throw new DataAccessException(
        -121613, new String[] { this.getClass().getName(),
          String.valueOf(p) });
    }

    String adviceContextID = getPredicate(p, s, 0);
    String timeStamp = getPredicate(p, s, 1);

    // Key value input to store parameters
    Map<String, String> parametersMap = new HashMap<String, String>();
    parametersMap.put(AdvicePathResolverConst.kAdviceContextIDParam,
      adviceContextID);
    parametersMap.put(AdvicePathResolverConst.kTimeStampParam, timeStamp);

    // Calls the facade and obtains whether the advice has changed
    String hasAdviceChanged = PathResolverReflection.invokeFacadeMethod(
      AdvicePathResolverConst.kPingTH, parametersMap,
      AdvicePathResolverConst.kPingResponseField);

    jsonObj.put("hasAdviceChanged", hasAdviceChanged);

    return jsonObj;
  }

  /**
   * Facade Pass through to obtain advice for current form
   * 
   * @param s the step holding the predicates
   * @param p the path being resolved
   * @return JSON object holding the advice HTML and polling details
   * @throws JDEException
   * @throws JSONException
   * @throws IOException
   * @throws SAXException
   * @throws ParserConfigurationException
   * @throws XPathExpressionException
   */
  private JSONObject getAdvice(Step s, Path p) throws JDEException,
      ParserConfigurationException, SAXException, IOException,
      XPathExpressionException, JSONException {

    // A place to hold the json
    JSONObject jsonObj = new JSONObject();

    // Not enough predicates to fulfill a get
    if (s.size() != 3) {
      throw new DataAccessException(
        -121613, new String[] { this.getClass().getName(),
          String.valueOf(p) });
    }

    String pageName = getPredicate(p, s, 0);
    String parameters = getPredicate(p, s, 1);
    String excludedAdviceItemTypes = getPredicate(p, s, 2);

    // Key value input to store parameters
    Map<String, String> parametersMap = new HashMap<String, String>();
    parametersMap.put(AdvicePathResolverConst.kAdviceContextKeyParam,
      pageName);
    parametersMap.put(AdvicePathResolverConst.kParametersParam,
      parameters);

    // Calls the facade and obtains advice XML result
    String adviceXML = PathResolverReflection.invokeFacadeMethod(
      AdvicePathResolverConst.kGetAdviceTH, parametersMap,
      AdvicePathResolverConst.kAdviceXMLResponseField);

    // Variables to store the required details for the clients polling
    // mechanism and advisor refresh.
    String adviceContextID = "";
    String timeStamp = "";
    String adviceHTML = "";
    String refreshIntervalInMilliSec = "";
    String advisorpollingfrequency = "";

    // Convert any resultant advice XML into a HTML string
    if (!adviceXML.equalsIgnoreCase("")) {
      // Gets a parser to parse the advice XML
      DocumentBuilder builder = XMLParserCache.getDocumentBuilder();

      // Obtains the document resulting from the advice XML
      Document adviceDocument = builder.parse(new InputSource(
        new StringReader(adviceXML)));

      // Obtains an XPathFactory for obtaining details from the advice xml
      XPathFactory xpfactory = XPathFactory.newInstance();
      XPath xPath = xpfactory.newXPath();

      // Gets the adviceContextID from the advice XML
      XPathExpression adviceContextIDExpr = xPath
        .compile("//advice/@adviceContextID");
      adviceContextID = (String) adviceContextIDExpr.evaluate(adviceDocument,
        XPathConstants.STRING);

      // Gets the timeStamp from the advice XML
      XPathExpression timeStampExpr = xPath.compile("//advice/@timeStamp");
      timeStamp = (String) timeStampExpr.evaluate(adviceDocument,
        XPathConstants.STRING);

      // Gets the refreshIntervalInMilliSec from the advice XML
      XPathExpression refreshIntervalExpr = xPath
        .compile("//advice/@refreshIntervalInMilliSec");
      refreshIntervalInMilliSec = (String) refreshIntervalExpr.evaluate(
        adviceDocument, XPathConstants.STRING);

      XPathExpression advisorPollingFrequencyExpr = xPath
        .compile("//advice/@advisorpollingfrequency");
      advisorpollingfrequency = (String) advisorPollingFrequencyExpr.evaluate(
        adviceDocument, XPathConstants.STRING);

      // For the HTML advisor the client will use a smart panel advisor render,
      // invoking the getAdviceHTML method of an instance of the class
      // SmartPanelAdvisorRenderer with the advice XML String as the parameter.
      // This will return the HTML string for the advice XML parsed in.
      SmartPanelAdvisorRenderer smartPanelAdvisorRenderer = new SmartPanelAdvisorRenderer();

      adviceHTML = smartPanelAdvisorRenderer.getAdviceHTML(adviceXML,
        excludedAdviceItemTypes);
    }

    jsonObj.put("adviceHTML", adviceHTML);
    jsonObj.put("adviceContextID", adviceContextID);
    jsonObj.put("timeStamp", timeStamp);
    jsonObj.put("refreshIntervalInMilliSec", refreshIntervalInMilliSec);
    jsonObj.put("advisorpollingfrequency", advisorpollingfrequency);

    return jsonObj;
  }

  /**
   * Extract predicates from the path at a given step.
   * 
   * @param p The path containing the predicate
   * @param s The path step containing the predicate
   * @param i The predicate index the predicate to extract
   */
  private String getPredicate(Path p, Step s, int i)
    throws DataAccessException {

    String predicate = (String) s.getPredicate(i);

    if (predicate == null || predicate.length() == 0) {

      throw new DataAccessException(
        -121613, new String[] { this.getClass().getName(),
          String.valueOf(p) });

    }

    return predicate;

  }
}

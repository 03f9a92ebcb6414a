package norvora.util.client.path.resolver;

import norvora.util.client.ClientException;
import norvora.util.common.JDEException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.path.Step;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Application-specific path resolver for Evidence Flow method calls.
 *
 */
public class EvidenceFlowPathResolver
  implements ApplicationPathResolver{

  /**
   * Retrieves the raw data indicated by the given path.
   *
   * The path resolution will add the given stack to be monitored,
   * modify an existing stack, remove an already monitored stack,
   * ping the server to find out whether the UI needs updating
   * or retrieve the evidence flow data, depending upon the given path.
   *
   * @param path the path of the data you wish to retrieve
   *
   * @return a JSON object holding the result of the resolved call.
   *
   * @throws DataAccessException if a problem occurs trying to access the server
   */
  public final Object getRaw(Path path) throws DataAccessException{
    // Every checked failure from resolvePath is rethrown as a DataAccessException with the same
    // code, -121615, and the original exception kept as the cause. Callers tell failures apart
    // only by that cause.
    Object jsonObj = null;
    try {
      // resolvePath always returns a JSONObject, so a normal return from getRaw is never null.
      jsonObj = resolvePath(path);
    } catch (ClientException ce) {
      throw new DataAccessException(-121615, ce);
    } catch (JDEException jde) {
      throw new DataAccessException(-121615, jde);
    } catch (org.apache.commons.json.JSONException je) {
      throw new DataAccessException(-121615, je);
    } catch (ParserConfigurationException pce) {
      throw new DataAccessException(-121615, pce);
    } catch (SAXException se) {
      throw new DataAccessException(-121615, se);
    } catch (IOException ie) {
      throw new DataAccessException(-121615, ie);
    } catch (ParseException pe) {
      throw new DataAccessException(-121615, pe);
    } catch (XPathExpressionException xpe) {
      throw new DataAccessException(-121615, xpe);
    }
    return jsonObj;
  }

  /**
   * Resolves the path depending upon the selector to add, un-monitor or modify
   * a stack or ping the server to return the latest stack state.
   *
   * @param path
   * The path to be resolved.
   *
   * @return a JSON object containing the latest stack state.
   *
   * @throws JDEException incase a error occurs during parsing the XML data.
   * @throws JSONException incase a error occurs during JSON parsing
   * @throws ParserConfigurationException
   * 			incase a error occurs during commons level xml parsing
   * @throws IOException incase a error occurs during commons level xml parsing
   * @throws SAXException incase a error occurs during commons level xml parsing
   * @throws ParseException
   * 			incase a error occurs during parsing of the timeStamp
   * @throws XPathExpressionException
   * 			incase a error occurs during parsing the XML data in JDE level
   */
  private JSONObject resolvePath(Path path) throws JDEException,
    JSONException, ParserConfigurationException, SAXException, IOException,
    ParseException, XPathExpressionException{

    // This empty object is what the caller gets for a remove and for a selector that matches none
    // of the branches. An unknown selector is not treated as an error.
    JSONObject jsonObj = new JSONObject();
    // Only the first step's selector decides the call. Any later steps in the path are not read
    // here.
    Step step = path.getStep(0);
    if (step.getSelector().equals(
      EvidenceFlowPathResolverConst.kAddStackPathSelector)) {
      jsonObj = addStack(step, path);
    } else if (step.getSelector().equals(
      EvidenceFlowPathResolverConst.kRemoveStackPathSelector)) {
      // The server gives nothing back for a remove, so the empty object from above is returned.
      removeStack(step, path);
    } else if (step.getSelector().equals(
      EvidenceFlowPathResolverConst.kModifyStackPathSelector)) {
      jsonObj = modifyStack(step, path);
    } else if (step.getSelector().equals(
      EvidenceFlowPathResolverConst.kPingPathSelector)) {
      jsonObj = ping(step, path);

    } else if (step.getSelector().equals(
      EvidenceFlowPathResolverConst.kRetrieveDataXMLSelector)) {
      jsonObj = retrieveDataXML(step, path);
    }
    return jsonObj;
  }

  /**
   * Calls the addStack method in the Server.
   *
   * @param step
   * 		The path step to be resolved.
   * @param path
   * 		The path to be resolved.
   *
   * @return a JSON object containing the StackID that is added.
   *
   * @throws JDEException incase a error occurs during calling the server method.
   * @throws ParserConfigurationException incase a error occurs during creating
   * 			DocumentBuilder
   * @throws IOException incase a error occurs during parsing the xml data
   * @throws SAXException incase a error occurs during parsing the xml data
   * @throws XPathExpressionException
   * 		incase a error occurs during parsing the xml for params within server
   * @throws JSONException
   * 		incase a error occurs during creating/using the JSON object
   */
  private JSONObject addStack(Step step, Path path) throws JDEException, ParserConfigurationException, SAXException, IOException, XPathExpressionException, JSONException {

    JSONObject jsonObj = new JSONObject();

    // Exactly one predicate, the stack XML, is allowed. Zero or several predicates fail with
    // -121613, carrying the class name and the path.
    if (step.size() != 1) {
      throw new DataAccessException(
        -121613,
        new String[] { this.getClass().getName(), String.valueOf(path) });
    }

    // getPredicate rejects a null or empty value, so the replace below always has text to work on.
    String stackXML = getPredicate(path, step, 0);
    // Turn the pipes in the predicate back into slashes
    String escapedStr = stackXML.replaceAll("\\|", "/");

    // Every pipe becomes a slash, so "stack|item" is sent as "stack/item". A literal pipe cannot
    // reach the server in the stack XML.
    Map<String, String> parameters = new HashMap<String, String>();
    parameters.put(EvidenceFlowPathResolverConst.kStackXMLParam, escapedStr);

    // The facade result is the named response field as a string. It is stored unchanged under the
    // stack ID key.
    String result = PathResolverReflection.invokeFacadeMethod(
      EvidenceFlowPathResolverConst.kAddStackTH, parameters,
      EvidenceFlowPathResolverConst.kStackIDReponseField);

	// put the stack-id in the jsonobj
	jsonObj.put(EvidenceFlowPathResolverConst.kStackID, result);

    return jsonObj;
  }

  /**
   * Calls the modifyStack method in the Server.
   *
   * @param step
   * 		The path step to be resolved.
   * @param path
   * 		The path to be resolved.
   *
   * @return a JSON object containing the versionNo after the modify operation.
   *
   * @throws JDEException incase a error occurs during calling server method.
   * @throws ParserConfigurationException incase a error occurs during creating
   * 			DocumentBuilder
   * @throws IOException incase a error occurs during parsing the xml data
   * @throws SAXException incase a error occurs during parsing the xml data
   * @throws XPathExpressionException
   * 		incase a error occurs during parsing the xml for params within server
   * @throws JSONException
   * 		incase a error occurs during creating/using the JSON object
   */
  private JSONObject modifyStack(Step step, Path path) throws JDEException, ParserConfigurationException, SAXException, IOException, XPathExpressionException, JSONException {

    JSONObject jsonObj = new JSONObject();

    if (step.size() != 1) {
      throw new DataAccessException(
        -121613,
        new String[] { this.getClass().getName(), String.valueOf(path) });
    }

    // Same one-predicate rule and pipe-to-slash conversion as addStack.
    String stackXML = getPredicate(path, step, 0);
    // Turn the pipes in the predicate back into slashes
    String escapedStr = stackXML.replaceAll("\\|", "/");

    Map<String, String> parameters = new HashMap<String, String>();
    parameters.put(EvidenceFlowPathResolverConst.kStackXMLParam, escapedStr);

    // The version number comes back as a string and is put into the JSON object as a string, not a
    // number.
    String result = PathResolverReflection.invokeFacadeMethod(
      EvidenceFlowPathResolverConst.kModifyStackTH, parameters,
      EvidenceFlowPathResolverConst.kVersionNoReponseField);

    jsonObj.put(EvidenceFlowPathResolverConst.kVersionNo, result);

    return jsonObj;
  }

  /**
   * Calls the removeStack method in the Server.
   * @param step
   * 		The path step to be resolved.
   * @param path
   * 		The path to be resolved.
   *
   * @throws JDEException incase a error occurs during calling server method.
   * @throws ParserConfigurationException incase a error occurs during creating
   * 			DocumentBuilder
   * @throws IOException incase a error occurs during parsing the xml data
   * @throws SAXException incase a error occurs during parsing the xml data
   * @throws XPathExpressionException
   * 		incase a error occurs during parsing the xml for params within server
   * @throws JSONException
   * 		incase a error occurs during creating/using the JSON object
   */
  private void removeStack(Step step, Path path) throws JDEException, ParserConfigurationException, SAXException, IOException, XPathExpressionException, JSONException {

    if (step.size() != 1) {
      throw new DataAccessException(
        -121613,
        new String[] { this.getClass().getName(), String.valueOf(path) });
    }

    // Same one-predicate rule and pipe-to-slash conversion as addStack.
    String stackXML = getPredicate(path, step, 0);
    // Turn the pipes in the predicate back into slashes
    String escapedStr = stackXML.replaceAll("\\|", "/");

    Map<String, String> parameters = new HashMap<String, String>();
    parameters.put(EvidenceFlowPathResolverConst.kStackXMLParam, escapedStr);

    // No response field is named and any return value is ignored, so a remove only reports failure
    // through exceptions.
    PathResolverReflection.invokeFacadeMethod(
      EvidenceFlowPathResolverConst.kRemoveStackTH, parameters);

  }


  /**
   * Calls the ping method in the Server.
   *
   * @param step
   * 		The path step to be resolved.
   * @param path
   * 		The path to be resolved.
   *
   * @return a JSON object containing the updateRequired to be true or
   * 		false depending upon the ping to server state.
   *
   * @throws JDEException incase a error occurs during calling server method.
   * @throws JSONException
   * 		incase a error occurs during creating/using the JSON object
   * @throws ParseException
   * 		incase a error occurs during parsing the timeStamp
   */
  private JSONObject ping(Step step, Path path) throws JDEException, JSONException, ParseException {

    JSONObject jsonObj = new JSONObject();

    // Ping needs exactly two predicates, in this order: the case ID first, then the timestamp.
    if (step.size() != 2) {
      throw new DataAccessException(
        -121613,
        new String[] { this.getClass().getName(), String.valueOf(path) });
    }

    String caseID = getPredicate(path, step, 0);

    // Get the timeStamp from request
    String timeStamp = getPredicate(path, step, 1);

    Map<String, String> parameters = new HashMap<String, String>();
    parameters.put(EvidenceFlowPathResolverConst.kCaseIDParam, caseID);
    parameters.put(EvidenceFlowPathResolverConst.kTimeStampParam, timeStamp);

    String hasDataChanged = PathResolverReflection
        .invokeFacadeMethod(EvidenceFlowPathResolverConst.kPingTH, parameters,
          EvidenceFlowPathResolverConst.kPingResponseField);

    // The flag is stored as the string the facade returned, for example "true", not as a JSON
    // boolean.
    jsonObj.put(EvidenceFlowPathResolverConst.kUpdateRequired, hasDataChanged);

    return jsonObj;
  }

  /**
   * Retrieves the XML data for the current Evidence Flow state.
   *
   * @param step
   * 		The path step to be resolved.
   * @param path
   * 		The path to be resolved.
   *
   * @return a JSON object containing the XML data for the current Evidence flow state.
   *
   * @throws JDEException incase a error occurs during calling server method.
   * @throws ParserConfigurationException incase a error occurs during creating
   * 			DocumentBuilder
   * @throws IOException incase a error occurs during parsing the xml data
   * @throws SAXException incase a error occurs during parsing the xml data
   * @throws XPathExpressionException
   * 		incase a error occurs during parsing the xml for params within server
   * @throws JSONException
   * 		incase a error occurs during creating/using the JSON object
   */
  private JSONObject retrieveDataXML(Step step, Path path) throws JDEException, ParserConfigurationException, SAXException, IOException, XPathExpressionException, JSONException {

    JSONObject jsonObj = new JSONObject();

    // Exactly one predicate is allowed here, and it is read as the case ID.
    if (step.size() != 1) {
      throw new DataAccessException(
        -121613,
        new String[] { this.getClass().getName(), String.valueOf(path) });
    }

    String caseID = getPredicate(path, step, 0);

    Map<String, String> parameters = new HashMap<String, String>();
    // This uses kRetrieveDataCaseIDParam, a different parameter constant from the kCaseIDParam
    // used by ping.
    parameters.put(EvidenceFlowPathResolverConst.kRetrieveDataCaseIDParam,
      caseID);

    String result = PathResolverReflection
        .invokeFacadeMethod(
          EvidenceFlowPathResolverConst.kRetrieveDataTH,
          parameters,
          EvidenceFlowPathResolverConst.kRetrieveDataResponseField);

    jsonObj.put(EvidenceFlowPathResolverConst.kDataXML, result);

    return jsonObj;
  }


  /**
   * Determines whether a predicate has been supplied and it is valid.  If the
   * predicate is empty or has a value of <code>null</code> then an exception
   * is thrown.
   *
   * @param path
   *            The path that is being resolved.
   * @param step
   *            The path step being resolved.
   * @param predNo
   *            The expected predicate number.
   *
   * @return The value of the predicate at the position specified in
   * <code>predNo</code>.
   *
   * @throws DataAccessException
   *             If a predicate has not been supplied or is invalid.
   */
  private String getPredicate(Path path, Step step, int predNo)
      throws DataAccessException {

    // Predicates must be strings for this cast to succeed.
    String pred = (String) step.getPredicate(predNo);
    // A missing or empty predicate gets the same -121613 code as a wrong predicate count, so the
    // two cases cannot be told apart by code.
    if (pred == null || pred.length() == 0) {
      throw new DataAccessException(-121613,
          new String[] { this.getClass().getName(), String.valueOf(path) });
    }

    return pred;
  }


}

/*
 * Tests the private getAdvice of AdvicePathResolver with JMockit, calling it directly through
 * Deencapsulation. A MockUp swaps the String-returning facade overload for a stub, so no server
 * call is made. One test returns non-empty advice text, with the parser, XPath expression and
 * renderer mocked to give fixed values. The other returns an empty string and checks that no
 * parser is fetched and that all five output fields are empty.
 */
package norvora.util.client.path.resolver;

import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.DefaultPath;
import norvora.util.common.path.Path;
import norvora.util.common.path.Step;
import norvora.util.resources.XMLParserCache;
import norvora.widget.render.advisor.SmartPanelAdvisorRenderer;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.xpath.XPath;

import mockit.Deencapsulation;
import mockit.Expectations;
import mockit.Mock;
import mockit.MockUp;
import mockit.Mocked;

import org.apache.commons.json.JSONObject;
import org.apache.xpath.jaxp.XPathExpressionImpl;
import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The test suite for the Advice path resolver.
 */
public class AdvicePathResolverUnitTest {

  /**
   * Tests the getAdvice method with non blank advice result.
   * 
   * @throws Exception ex
   */
  @Test
  public void getAdvice_nonBlankAdvice(
    @Mocked XMLParserCache parser,
    @Mocked DocumentBuilder builder,
    @Mocked Document mockDocument,
    @Mocked XPathExpressionImpl xpathExpression,
    @Mocked SmartPanelAdvisorRenderer spRenderer,
    @Mocked XPath xPath) throws Exception {

    AdvicePathResolver resolver = new AdvicePathResolver();
    // The first step carries three non-empty predicates, "1", "2" and "3", which is exactly the
    // count getAdvice requires; its selector is not checked because getAdvice is called directly.
    Path path = new DefaultPath(new String[] { "/step1[1][2][3]/step2/step3" });
    Step step = path.getStep(0);

    // Any TH name gets back "mock advice"; because it is not empty, the XML branch of getAdvice
    // runs.
    new MockUp<PathResolverReflection>() {

      @Mock
      String invokeFacadeMethod(final String thName, Map<String, String> map,
        String s) throws DataAccessException {
        return "mock advice";
      }
    };

    new Expectations() {

      {
        XMLParserCache.getDocumentBuilder();
        // Verifies that the document builder is fetched exactly once.
        times = 1;
        result = builder;

        builder.parse((InputSource) any);
        result = mockDocument;

        // Every XPath evaluation returns "x", so all four attributes read as "x" whatever the
        // mocked document holds.
        xpathExpression.evaluate(any, (QName) any);
        result = "x";

        spRenderer.getAdviceHTML(anyString, anyString);
        result = "mock advice html";
      }
    };

    // Call the test method

    JSONObject adviceJson = (JSONObject) Deencapsulation.invoke(resolver,
      "getAdvice", new Object[] { step, path });

    // Expects all five keys, with the four XPath-derived values set to "x" and the HTML taken from
    // the mocked renderer.
    JSONObject expected = new JSONObject(
      "{\"advisorpollingfrequency\":\"x\","
          + "\"timeStamp\":\"x\","
          + "\"adviceHTML\":\"mock advice html\","
          + "\"adviceContextID\":\"x\","
          + "\"refreshIntervalInMilliSec\":\"x\"}");

    // Check the output
    Assert.assertTrue("Generated advice did not match expected",
      adviceJson.equals(expected));

  }

  /**
   * Tests the getAdvice method with blank advice result.
   * 
   * @throws Exception ex
   */
  @Test
  public void getAdvice_blankAdvice(@Mocked XMLParserCache parser)
    throws Exception {

    AdvicePathResolver resolver = new AdvicePathResolver();
    Path path = new DefaultPath(new String[] { "/step1[1][2][3]/step2/step3" });
    Step step = path.getStep(0);

    new MockUp<PathResolverReflection>() {

      @Mock
      String invokeFacadeMethod(final String thName, Map<String, String> map,
        String s) throws DataAccessException {
        // An empty facade result makes getAdvice skip parsing entirely.
        return "";
      }
    };

    new Expectations() {

      {
        XMLParserCache.getDocumentBuilder();
        // times = 0 fails the test if the blank-advice path ever fetches a parser.
        times = 0;
      }
    };

    // Call the test method

    JSONObject adviceJson = (JSONObject) Deencapsulation.invoke(resolver,
      "getAdvice", new Object[] { step, path });

    // All five keys are still present, each holding the empty string that getAdvice starts with.
    JSONObject expected = new JSONObject(
      "{\"advisorpollingfrequency\":\"\",\"timeStamp\":\"\",\"adviceHTML\":\"\",\"adviceContextID\":\"\",\"refreshIntervalInMilliSec\":\"\"}");

    // Check the output
    Assert.assertTrue("Generated advice did not match expected",
      adviceJson.equals(expected));

  }

}

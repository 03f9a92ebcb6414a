/*
 * Static helpers for renderers: building a clickable div/span button, choosing a field builder's
 * domain or style from the @domain and @style attributes under a data path, and escaping a URL for
 * JavaScript piece by piece. TooltipRenderer calls readDomainStyle on its tooltip data path before
 * rendering the nested field.
 */
package norvora.widget.render.CEF;

import norvora.util.client.ClientException;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.view.RendererContext;
import norvora.util.common.domain.DomainException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.JavaScriptEscaper;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Utils {

  /**
   * Builds a div carrying the style class and onclick handler, wrapping a span with the same class
   * that holds the label as text; the caller must attach the returned div.
   */
  public static Element createButton(final Document document,
      final String style, final String onClick, final String label) {

    final Element div = document.createElement("div");
    div.setAttribute("class", style);
    div.setAttribute("onclick", onClick);

    final Element span = document.createElement("span");
    span.setAttribute("class", style);

    HTMLUtils.appendText(span, label);
    div.appendChild(span);

    return div;
  }

  public static void createButton(final Element parent,
      final Document document, final String style, final String onClick,
      final String label) {
    parent.appendChild(createButton(document, style, onClick, label));
  }

  public static String readDomainStyle(final RendererContext context,
      final FieldBuilder fBuilder, final Path path) throws ClientException,
      DataAccessException, PlugInException {

    String result = "";

    String domainName = context.getDataAccessor().get(path.extendPath("@domain"));
    String styleName = context.getDataAccessor().get(path.extendPath("@style"));

    try {

      // A domain takes priority over a style; if both are empty, the SVR_STRING domain is used and
      // an empty string is returned.
      if (domainName.length() != 0) {
        fBuilder.setDomain(context.getDomain(domainName));
        result = domainName;
      } else if (styleName.length() != 0) {
        // Clears any domain the builder already holds so that only the style applies.
        fBuilder.setDomain(null);
        fBuilder.setStyle(context.getStyle(styleName));
        result = styleName;
      } else {
        fBuilder.setDomain(context.getDomain("SVR_STRING"));
      }

    } catch (final DomainException e) {

      // The domain name is passed along with the wrapped DomainException.
      throw new ClientException(-121717,
          domainName, e);

    }

    return result;
  }

  /**
   * Escapes the part before the first '?' and each '&'-separated parameter on its own, keeping the
   * separators literal: "a?x=1&y=2" becomes escape("a") + "?" + escape("x=1") + "&" +
   * escape("y=2").
   */
  public static String escapeURL(final String url) {
    final StringBuffer sanitisedURL = new StringBuffer();
    try {
      final String[] urlSplit = url.split("\\?", 2);
      final String urlNonParamsContent = urlSplit[0];
      sanitisedURL.append(JavaScriptEscaper.escapeText(urlNonParamsContent, 
        true));
      if (urlSplit.length > 1) {// There are params to sanitise
        final String[] urlParamsContent = urlSplit[1].split("&");
        sanitisedURL.append("?");
        for (final String param : urlParamsContent) {
          sanitisedURL.append(JavaScriptEscaper.escapeText(param, true));
          sanitisedURL.append("&");
        }
        // Remove last ampersand
        final int lastAmpersand = sanitisedURL.lastIndexOf("&");
        sanitisedURL.deleteCharAt(lastAmpersand);
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }

    return sanitisedURL.toString();
  }

}

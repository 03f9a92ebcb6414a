package norvora.widget.render.infrastructure;

import norvora.omega3.user.UserPreferences;
import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.common.JDEException;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Provides to concrete component renderers common presentation functionality
 * like accessing the page resources.
 */
public abstract class AbstractComponentRenderer
  extends
  norvora.util.client.view.AbstractComponentRenderer {

  /**
   * Controls whether the read access of the data specified in the
   * field&#x2019;s binding is to be omitted or not.
   * 
   * @param fBuilder
   *          The field builder in use.
   * @param context
   *          The context of the field&#x2019;s rendering.
   * @param field
   *          The field to be processed.
   * @param sourcePath
   *          The path containing the control information - source path of the
   *          provider field.
   */
  public final void setTargetPath(FieldBuilder fBuilder,
    RendererContext context, Field field, Path sourcePath) {

    setTargetPath(fBuilder, context, field, sourcePath, null);

  }

  /**
   * Controls whether the read access of the data specified in the
   * field&#x2019;s binding is to be omitted or not.
   * 
   * @param fBuilder
   *          The field builder in use.
   * @param context
   *          The context of the field&#x2019;s rendering.
   * @param field
   *          The field to be processed.
   * @param sourcePath
   *          The path containing the control information - source path of the
   *          provider field.
   * @param targetPath
   *          Override for the target path
   */
  public final void setTargetPath(FieldBuilder fBuilder,
    RendererContext context, Field field, Path sourcePath, Path targetPath) {

    /*
     * Controls whether the user&#x2019;s response is to be associated
     * with the field&#x2019;s binding target path or not.
     */
    Path omitTargetPath = sourcePath.extendPath("@omitTargetPath");

    try {
      String omitTarget = context.getDataAccessor().get(omitTargetPath);

      if (omitTarget.equals("false") || omitTarget.equals("")) {

        if (targetPath != null) {
          // Override the target path if necessary
          fBuilder.setTargetPath(targetPath);
        } else {
          fBuilder.setTargetPath(field.getBinding().getTargetPath());
        }
      } else {
        fBuilder.setTargetPath((Path) null);
      }
    } catch (DataAccessException dataEx) {
      dataEx.printStackTrace();
    }
  }

  public final void addReflectionScript(Node nodeToReflect,
    RendererContext context)
    throws
      ClientException,
      DataAccessException,
      PlugInException {
    context.includeScriptURIs("text/javascript",
      new String[] {"../CDEJ/jscript/reflection.js"});

    Element nodeToReflectEl = (Element) nodeToReflect;

    // Mark the node with a unique class so the script below can find it
    // again, as there may be more than one reflection in this document.
    String uniqueClassId = HTMLUtils.getUniqueID();
    String classes = nodeToReflectEl.getAttribute("class");
    classes += " " + uniqueClassId;
    nodeToReflectEl.setAttribute("class", classes);
    nodeToReflectEl.setAttribute("reflect", "true");

    // add the script that reflects the node once the page has loaded
    Element reflectionScript = nodeToReflectEl.getOwnerDocument()
      .createElement("script");
    reflectionScript.setAttribute("type", "text/javascript");
    StringBuilder script = new StringBuilder();
    script.append("dojo.addOnLoad(");
    script.append("  function(){");
    script.append("    var n = dojo.query(\"." + uniqueClassId + "\")[0];");
    script.append("    var reflect = dojo.attr(n, \"reflect\");");
    script.append("    if (reflect) {");
    script.append("      reflection.reflect(n);");
    script.append("  }");
    script.append(" }");
    script.append(");");

    Node textValue =
      nodeToReflectEl.getOwnerDocument().createTextNode(script.toString());
    reflectionScript.appendChild(textValue);
    nodeToReflectEl.appendChild(reflectionScript);
  }

  public final Node setRoundedCorners(Node content) {
    // Initialise the decorating element. This will already contain content as
    // it comes from the caller, but as we want the comments for the tl & tr
    // elements to remain inside of them, we have to create the outer elements
    // as the outer most, and then nest what comes from the caller
    // appropriately.
    Element wrapper = content.getOwnerDocument().createElement("div");
    wrapper.setAttribute("class", "wrapper");

    Element top = content.getOwnerDocument().createElement("div");
    top.setAttribute("class", "wrapper-top");
    HTMLUtils.appendComment(top, "filler");
    wrapper.appendChild(top);

    Element left = content.getOwnerDocument().createElement("div");
    left.setAttribute("class", "left");
    HTMLUtils.appendComment(left, "filler");
    top.appendChild(left);

    Element center = content.getOwnerDocument().createElement("div");
    center.setAttribute("class", "center");
    HTMLUtils.appendComment(center, "filler");
    top.appendChild(center);

    Element right = content.getOwnerDocument().createElement("div");
    right.setAttribute("class", "right");
    HTMLUtils.appendComment(right, "filler");
    center.appendChild(right);

    // put the content inside of the outer divs
    wrapper.appendChild(content);

    // bottom
    Element bottom = (Element) top.cloneNode(true);
    bottom.setAttribute("class", "wrapper-bottom");
    wrapper.appendChild(bottom);

    return wrapper;
  }

  /**
   * Indicate whether the app is running in high contrast mode or not, as
   * stored in the user preferences held in the session.
   * 
   * @param context
   *          The renderer context.
   * @return boolean flag - true if the app is running in high contrast mode,
   *         else false
   * @throws DataAccessException
   *           This method can throw this if any of the retrievals using the path
   *           from the RendererContext fail.
   */
  protected boolean isAppInHighContrastMode(RendererContext context)
    throws DataAccessException {
    final Path PREFS_PATH = ClientPaths.SCOPED_ATTRIBUTE_PATH
      .extendPath("session", "__o3uprefs");
    UserPreferences prefs =
      (UserPreferences) context.getDataAccessor().getRaw(PREFS_PATH);

    // read the high contrast preference
    boolean ishighContrastMode = false;
    try {
      ishighContrastMode = new Boolean(
        (String) prefs.getUserPreference("high.contrast.enabled"));
    } catch (JDEException e) {
      e.printStackTrace();
    }
    return ishighContrastMode;
  }
  
  protected static void appendText (Node parentNode, String text){
    if (BidiUtils.isBidi()) {
      BidiUtils.appendSpanNode(parentNode, text);
    } else {
      HTMLUtils.appendText(parentNode, text);
    }
  }

}

/*
 * Renders a textarea that client script turns into a rich text editor. Field parameters are read
 * and given defaults, application properties switch the whitelist and spellcheck plugins, and the
 * spellcheck locales and default locale come from a codetable. These values go into one inline
 * script. That script registers the editor with the forms API and calls
 * initializeAndRegisterWithNorvoraFormsAPI on load. The script is included after ckeditor.js and
 * the form scripts and before the post-config script. The textarea holds the sanitized bound
 * value, or an escaped "<br>" when there is none.
 */
package norvora.widget.render.CEF;

import norvora.omega3.util.CDEJResources;
import norvora.util.client.BidiUtils;
import norvora.util.client.ClientException;
import norvora.util.client.domain.render.edit.AbstractEditRenderer;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.security.ClientSecureSanitize;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.util.JavaScriptEscaper;
import norvora.util.dom.html2.HTMLUtils;
import norvora.widget.render.utils.DataAccessUtils;

import java.util.Map;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RichTextEditRenderer extends AbstractEditRenderer {

  private static final String SPELLCHECK_CODETABLE = "SpellcheckLocale";

  private static final String SPELLCHECK_SYSTEM_PROPERTY = "norvora.spellcheck.enable";

  private static final String WHITELIST_DISABLED_SYSTEM_PROPERTY =
      "norvora.notes.whitelist.disabled";

  @Override
  public void render(Field field, DocumentFragment fragment,
      RendererContext context, RendererContract contract)
      throws ClientException, DataAccessException {

    // The label is escaped for use inside a single-quoted JavaScript literal, because it is only
    // emitted through the generated script.
    String label =
        JavaScriptEscaper.escapeText(
            (String) field.getParameters().get("LABEL"), true);

    // addFormItem registers the field on the form and returns the id that is used as both the
    // textarea id and name and is passed to the editor script.
    String targetID =
        JavaScriptEscaper.escapeText(
            context.addFormItem(field,
                (String) field.getParameters().get("LABEL"), null), true);

    context.includeScriptURIs("text/javascript", new String[] {
      "../cefwidgets/ckeditor/ckeditor.js"});

    String configFile =
        JavaScriptEscaper.escapeText(
            (String) field.getParameters().get("CONFIG"), true);
    String height =
        JavaScriptEscaper.escapeText(
            (String) field.getParameters().get("HEIGHT"), true);
    String width =
        JavaScriptEscaper.escapeText(
            (String) field.getParameters().get("WIDTH"), true);
    String widthUnits =
        JavaScriptEscaper.escapeText(
            (String) field.getParameters().get("WIDTH_UNITS"), true);

    if (configFile == null) {
      configFile = "norvora_config.js";
    }
    if (height == null) {
      height = "260px";
    }
    if (widthUnits == null) {
      widthUnits = "PERCENT";
    }
    // Defaults apply only to missing parameters. For example, WIDTH "80" with no WIDTH_UNITS
    // becomes "80%". A WIDTH of "600" with any other unit value stays "600".
    if (width == null) {
      width = "auto";
    } else {
      if (widthUnits.equals("PERCENT")) {
        width = width + "%";
      }
    }

    // Boolean.valueOf yields true only for the text "true", ignoring case, so a missing or
    // malformed value leaves the field optional.
    boolean mandatory =
        Boolean.valueOf(field.getParameters().getWithDefault("MANDATORY"));

    String mandatoryLabel =
        JavaScriptEscaper.escapeText(context.getDataAccessor().get(
            ClientPaths.CDEJ_RESOURCES_PATH.extendPath("Text.MandatoryField")),
            true);

    // Example: label "Notes", id "id1" and mandatory text "Required" give "Notesid1_Required" when
    // mandatory, else "Notesid1".
    String mandatoryString = "";
    if (mandatory) {
      mandatoryString = label + targetID + "_" + mandatoryLabel;
    } else {
      mandatoryString = label + targetID;
    }

    Element richTextWidget =
        fragment.getOwnerDocument().createElement("textarea");
    richTextWidget.setAttribute("id", targetID);
    richTextWidget.setAttribute("name", targetID);

    // Whitelist plugin is enabled unless the system property
    // 'norvora.notes.whitelist.disabled' is true.
    String disableWhitelistProperty =
        CDEJResources.getApplicationDataProperty(WHITELIST_DISABLED_SYSTEM_PROPERTY);
    // An absent property parses as false, so the whitelist plugin stays on unless the property is
    // explicitly "true".
    boolean enableWhitelistPlugin = !Boolean.valueOf(disableWhitelistProperty);

    // Spellcheck plugin is disabled by default, flag is updated based on
    // system property 'norvora.spellcheck.enable' = true.
    String enableSpellcheckProperty =
        CDEJResources.getApplicationDataProperty(SPELLCHECK_SYSTEM_PROPERTY);
    boolean enableSpellcheckPlugin =
        Boolean.valueOf(enableSpellcheckProperty);

    String spellDefaultLocale = "";
    String spellDefaultLocaleLabel = "";
    String allSpellLocalesString = "[]";

    if (enableSpellcheckPlugin) {
      // get codetable keys/values for all available spelling languages
      Map<String, String> spellcheckLocales =
          DataAccessUtils.obtainSpellcheckCodetableItems(context,
              SPELLCHECK_CODETABLE);

      // With no locales the flag is cleared, and the script then receives the initial values "[]"
      // and empty default strings.
      if (spellcheckLocales == null || spellcheckLocales.isEmpty()) {
        // No spellchecking locales defined, disable plugin
        enableSpellcheckPlugin = false;
      } else {
        // allSpellLocalesString codetable keys/values converted to JS string
        allSpellLocalesString =
            DataAccessUtils.formatLocalesMapToJavascriptArray(spellcheckLocales);
        // obtain any DEFAULT codetable item
        spellDefaultLocale =
            DataAccessUtils.obtainSpellcheckDefaultCodetableItem(context,
                SPELLCHECK_CODETABLE);

        // if there is no valid default defined
        if (spellDefaultLocale == null || spellDefaultLocale.isEmpty()
            || spellDefaultLocale.equalsIgnoreCase("null")
            || !spellcheckLocales.containsKey(spellDefaultLocale)) {
          // Use en-US if available, otherwise take the first locale
          if (spellcheckLocales.containsKey("en-US")) {
            spellDefaultLocale = "en-US";
          } else {
            // The map is non-empty here, so next() returns a key. Which key counts as first
            // depends on the iteration order of the returned map.
            spellDefaultLocale =
                spellcheckLocales.keySet().iterator().next();
          }
        }

        // get label for the default locale item
        spellDefaultLocaleLabel =
            DataAccessUtils.getLabelForCodetableItem(spellDefaultLocale,
                spellcheckLocales);

      }

    }

    // Parsed like MANDATORY, and written into the script unquoted as a JavaScript boolean.
    boolean focus =
        Boolean.valueOf(field.getParameters().getWithDefault("INITIAL_FOCUS"));

    context.includeScriptURIs("text/javascript",
        new String[] {"../CDEJ/jscript/rte.js"});

    context.includeScriptURIs("text/javascript", new String[] {"../CDEJ/jscript/norvora/util/ui/form/NorvoraFormsAPI.js"});
    context.includeScriptURIs("text/javascript", new String[] {"../CDEJ/jscript/RichTextEditorFormEventsAdapter.js"});

    // Register the editor with the forms API so that its form events are
    // adapted by RichTextEditorFormEventsAdapter.
    String targetIDPathField = field.getBinding().getTargetPath().toString();
    // Tells the forms API to expect one more component handled by the rich text adapter, keyed by
    // the bound target path and the form id.
    String incrementFormEventsCounterJS = String.format("norvora.util.ui.form.NorvoraFormsAPI.incrementExpectedComponentsCount('%s', '%s', '%s');", "norvora.util.ui.form.renderer.RichTextEditorFormEventsAdapter", targetIDPathField, targetID);

    // The flags are assigned as quoted strings ('true' or 'false'), while the locales are an array
    // literal. The default locale is a three-element array with its label repeated in the last two
    // slots. Initialization is deferred until dojo reports the page loaded.
    String scriptText =
      incrementFormEventsCounterJS + "dojo.addOnLoad(function(){ mandatoryRichText='" +
      mandatoryString + "' ;" + "enableSpellcheckPlugin='" +
      enableSpellcheckPlugin + "' ;" + "enableWhitelistPlugin='" +
      enableWhitelistPlugin + "' ;" + "isBidi='" + BidiUtils.isBidi() +
      "' ;" + "spellcheckLocales=" + allSpellLocalesString + " ;" +
      " spellcheckDefaultLocale=" + "['" +
      JavaScriptEscaper.escapeText(spellDefaultLocale, true) + "','" +
      JavaScriptEscaper.escapeText(spellDefaultLocaleLabel, true) + "','" +
      JavaScriptEscaper.escapeText(spellDefaultLocaleLabel, true) + "']" +
      " ; initializeAndRegisterWithNorvoraFormsAPI('" + targetID + "', '" +
      configFile + "', '" + height + "', '" + width +
      "'," + focus + ", '" + targetIDPathField + "'); });";

    // The inline script goes out after the script URIs included above, so the functions and APIs
    // it calls are already included.
    context.includeScripts("text/javascript", new String[] {scriptText});
    context.includeScriptURIs("text/javascript", new String[]{"../cefwidgets/ckeditor_settings/norvora_post_config.js"});

    // A value already held for the form item takes precedence, and the bound source data is read
    // only when there is none and a source path exists.
    String value = context.getFormItemInitialValue(field, false, null);
    if (value == null && field.getBinding().getSourcePath() != null) {
      value = context.getDataAccessor().get(field.getBinding().getSourcePath());
    }
    
    if (value != null && value.length() > 0) {

      ClientSecureSanitize secureSanitizeAPI = new ClientSecureSanitize();
      
      // Active content is filtered against the rules in whitelist.properties. The result is then
      // added as a text node, so the textarea content is escaped when the page is written.
      value = secureSanitizeAPI.filterActiveContent(value, "whitelist.properties");
      
      Node text = fragment.getOwnerDocument().createTextNode(value);
      richTextWidget.appendChild(text);
    } else {
      // if no notes are provided, add a "<br>" as text so that it is escaped
      HTMLUtils.appendText(richTextWidget, "<br>");
      
    }

    // The textarea is attached last, once its content has been filled in.
    fragment.appendChild(richTextWidget);

  }

}

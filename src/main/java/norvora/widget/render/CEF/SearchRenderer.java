package norvora.widget.render.CEF;

import norvora.util.client.ClientException;
import norvora.util.client.domain.render.view.AbstractViewRenderer;
import norvora.util.client.model.Field;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.util.dom.html2.HTMLUtils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * Renders a search bar: a title, a text input and a dijit button, with labels read from the Search
 * resource bundle. Only the target URL is mandatory. Without it a single failure span is rendered
 * instead.
 */
public class SearchRenderer extends AbstractViewRenderer {
    private static final String resourcePropertyFile = "norvora.widget.render.infrastructure.i18n.Search";

    @Override
    public void render(Field field, DocumentFragment documentFragment,
            RendererContext context, RendererContract contract)
            throws ClientException, DataAccessException, PlugInException {
        // Registers the dijit.form.Button scripts that the dojoType attribute on the search button
        // relies on.
        initialize(context);

        Path textPath = ClientPaths.GENERAL_RESOURCES_PATH.extendPath(resourcePropertyFile);

        // load the search target URL
        String searchTarget = "";
        // Any exception here, not only DataAccessException, replaces the whole widget with the
        // failure span and returns before anything else is appended.
        try {
            String searchTargetPropertyName = "search.target";
            searchTarget = context.getDataAccessor().get(
                    textPath.extendPath(searchTargetPropertyName));
        } catch (Exception e) {
            Element widgetFailed = documentFragment.getOwnerDocument()
                    .createElement("span");
            widgetFailed.setAttribute("class", "widget-failed");
            HTMLUtils.appendText(widgetFailed, "Search Widget Failed");
            documentFragment.appendChild(widgetFailed);
            return;
        }

        // These placeholders stay visible for any label whose property cannot be read.
        String searchTitle = "#err-no-title";
        String defaultSearchQuery = "#err-no-query";
        String searchButtonText = "#err-no-button-value";

        // Each label is read separately, so one missing property keeps its placeholder while the
        // others still load. Only DataAccessException is caught here; other exceptions propagate.
        if (textPath.size() != 0) { // load from the search properties file
            try {
                String searchTitlePropertyName = "search.title";
                searchTitle = context.getDataAccessor().get(
                        textPath.extendPath(searchTitlePropertyName));
            } catch (DataAccessException e) {
            }

            try {
                String searchInputPropertyName = "search.input";
                defaultSearchQuery = context.getDataAccessor().get(
                        textPath.extendPath(searchInputPropertyName));
            } catch (DataAccessException e) {
            }

            try {
                String searchButtonPropertyName = "search.button";
                searchButtonText = context.getDataAccessor().get(
                        textPath.extendPath(searchButtonPropertyName));
            } catch (DataAccessException e) {
            }
        }

        // construct JS code Methods
        String redirect = redirectScript(defaultSearchQuery, searchTarget);

        // Appending a span element to the div, to help with styling
        Element searchWidget = documentFragment.getOwnerDocument()
                .createElement("span");
        searchWidget.setAttribute("class", "search-widget");

        // create the actual search bar body
        Element searchLabel = documentFragment.getOwnerDocument()
                .createElement("span");
        searchLabel.setAttribute("class", "search-title");
        HTMLUtils.appendText(searchLabel, searchTitle);

        Element searchBox = documentFragment.getOwnerDocument()
                .createElement("span");
        searchBox.setAttribute("class", "search-input");
        Element input = documentFragment.getOwnerDocument().createElement(
                "input");
        input.setAttribute("class", "search-query");
        // redirectScript looks the input up by this id, so the two must stay in step.
        input.setAttribute("id", "searchQuery");
        input.setAttribute("type", "text");
        // Keeps the current value in this._value and hands it, with the target URL, to a
        // checkForSearchRequest function expected on the page.
        input.setAttribute("onKeypress", onKeyPressScript(searchTarget));
        input.setAttribute("onFocus", onFocusScript(defaultSearchQuery));
        input.setAttribute("onBlur", onBlurScript(defaultSearchQuery));
        // The default query is both the initial value and the reference that onFocus, onBlur and
        // the redirect compare against.
        input.setAttribute("value", defaultSearchQuery);
        input.setAttribute("autocomplete", "off"); // 'off' forces browsers to
                                                   // do the history cleanup,
                                                   // they dont do it all by
                                                   // themselfs
        searchBox.appendChild(input);

        // Appending the search button
        Element searchButton = documentFragment.getOwnerDocument()
                .createElement("span");
        searchButton.setAttribute("name", "search");
        searchButton.setAttribute("id", "search");
        searchButton.setAttribute("class", "search-button");
        searchButton.setAttribute("dojoType", "dijit.form.Button");
        // Navigates only when the query is non-empty and differs from the default.
        // window.location.replace swaps the current history entry rather than adding one.
        searchButton.setAttribute("onClick", redirect);
        HTMLUtils.appendText(searchButton, searchButtonText);

        Element searchContainer = documentFragment.getOwnerDocument()
                .createElement("span");
        searchContainer.setAttribute("id", "searchContainer");
        searchContainer.setAttribute("CLASS", "search-container");

        searchContainer.appendChild(searchLabel);
        searchContainer.appendChild(searchBox);
        searchContainer.appendChild(searchButton);

        searchWidget.appendChild(searchContainer);
        documentFragment.appendChild(searchWidget);

    }

    /**
     * Script to take the default value from the parameter(locale specific) and
     * use it test against the value assigned to the field element(locale
     * specific). This value assigned to the element initially along with the
     * script editor.
     * <p>
     * If they are same that means clear up the value showed into element.
     * Otherwise if they are different that means the value is changed by user,
     * the same value should be kept.
     * 
     * @param text
     *            the default value as reference
     * @return the script
     */
    private String onFocusScript(String text) {
        // With text "Search" this yields: if (this.value == 'Search'){ this.value = '';}
        return "if (this.value == '" + text
                + "'){ this.value = '';}";
    }

    /**
     * Script to take the default value from the parameter(locale specific) and
     * then assign the default value to the field element if the value of
     * element is empty.
     * 
     * @param text
     *            the default value
     * @return the script
     */
    private String onBlurScript(String text) {
        // With text "Search" this yields: if (!this.value){ this.value = 'Search';}
        return "if (!this.value){ this.value = '" + text + "';}";
    }

    /**
     * Builds the onKeypress handler. targetUrl is placed inside a single-quoted script literal.
     */
    private String onKeyPressScript(String targetUrl) {
        return "this._value=this.value;return checkForSearchRequest(event, this._value,'"
                + targetUrl + "')";
    }

    /**
     * Builds the button's onClick handler. With searchQuery "Search" and targetUrl "find?q=",
     * typing "tax" navigates to "find?q=tax"; the query is appended as typed.
     */
    private String redirectScript(String searchQuery, String targetUrl) {
        return "_searchQuery" + "=document.getElementById('searchQuery').value;"
                + "if((_searchQuery!='')&&" + "(_searchQuery!='" + searchQuery
                + "')){ " + " window.location.replace('" + targetUrl
                + "'+_searchQuery)" + "};";
    }

    /**
     * Must run before the button markup is produced so that the page loads the dijit.form.Button
     * module.
     */
    private void initialize(RendererContext context) {
        String[] dojoLibraries = { "dijit.form.Button" };
        context.includeScriptsFor(dojoLibraries);
    }
}

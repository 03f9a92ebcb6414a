package norvora.widget.render.CEF;

import norvora.omega3.request.RequestUtils;
import norvora.util.client.ClientException;
import norvora.util.client.model.Component;
import norvora.util.client.model.Field;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.plugin.PlugInException;
import norvora.util.common.util.JavaScriptEscaper;
import norvora.widget.render.infrastructure.AbstractComponentRenderer;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class BarChartRenderer extends AbstractComponentRenderer {
  
  /**
   * The render method implementation :
   * Creates the elements for the bar chart.
   * 
   * @param component the component to render
   * @param fragment the DocumentFragment that the component should be rendered
   *        into.
   * @param rendererContext the context for rendering. Using this you can access
   *        such items resources, styles, data etc.
   * @param rendererContract the contract, which controls how the renderer
   *        interacts with its parent and peers By passing this contract to the
   *        RendererContext#render method you can ensure any styles and resources
   *        imported are correctly propagated to the owner of the rendered
   *        component.
   */
  public void render(Component component, DocumentFragment fragment,
      RendererContext rendererContext, RendererContract rendererContract)
      throws ClientException, DataAccessException, PlugInException {
    
    // Throws ClassCastException unless the component is a Field; every value below is read
    // relative to this field's binding source path.
    Field field = (Field) component;
    
    /** The element that instructs the web browser to include an external resource. */
    Element objectElement = fragment.getOwnerDocument().createElement(
        "object");
    
    /** The value of the parameter to pass to the external resource. */
    Element paramElement = fragment.getOwnerDocument().createElement("param");
    
    /** The set of parameters for the web
     *  browser to pass to the external resource. */
    Element param_set = fragment.getOwnerDocument().createElement("param");
    
    /** The external resource for this bar chart. */
    Element embedElement = fragment.getOwnerDocument().createElement("embed");
    
    /** The link to the external resource. */
    String swfLocation = "../sample/flex/Usability_barchart.swf";
    
    /** The URL of the plugin. */
    String codebaseLocation = 
             "https://download.macromedia.com/pub/shockwave/cabs/flash/swflash.cab#version=10,0,12,36";
    
    /** The class ID of the resource. */
    String classID = "clsid:D27CDB6E-AE6D-11cf-96B8-444553540000";
    
    /** The page offering the plugin download. */
    String pluginspage = "https://www.macromedia.com/shockwave/download/index.cgi?P1_Prod_Version=ShockwaveFlash";
    
    /** The bar chart name. */
    String name = JavaScriptEscaper.escapeText(rendererContext.getDataAccessor().get(
          field.getBinding().getSourcePath().extendPath(
              new String [] {"@name"})), true).replaceAll("\\W", "_");
    
    /** The bar chart width. */
    String swfwidth = JavaScriptEscaper.escapeText(rendererContext.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath(
            new String [] {"@width"})), true);
    
    /** The bar chart height. */
    String swfheight = JavaScriptEscaper.escapeText(rendererContext.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath(
            new String [] {"@height"})), true);
    
    /** The bar chart x axis label. */
    String xLabel = RequestUtils.escapeURL(JavaScriptEscaper.escapeText(rendererContext.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath(
            new String [] {"@xLabel"})), true));
    
    /** The bar chart y axis label. */
    String yLabel = RequestUtils.escapeURL(JavaScriptEscaper.escapeText(rendererContext.getDataAccessor().get(
        field.getBinding().getSourcePath().extendPath(
            new String [] {"@yLabel"})), true));
    
    /** The name of the variable that holds the chart labels. */
    String chartLabels = "chartLabels".concat(name);
    
    /** The name of the variable that holds the chart data. */
    String chartData = "chartData".concat(name);
    
    /** 
     * The name of the variable that holds the data parameters 
     * for the bar graph.
     */
    String dataParams = "dataParams".concat(name);
    
    /** 
     * The name of the variable that holds the data parameters for 
     * the caption boxes.
     */
    String captionDataParams = "captionDataParams".concat(name);
    
    /**
     * The array that holds the data for the links.
     * Each array element contains the following data for one chart bar:
     * ID - The unit block ID.
     * TYPE - The unit block type.
     * LENGTH - The unit block length.
     * CASE_TYPE - The unit block type.
     */
    String linkData = "linkData".concat(name);
    
    /**
     * The array that holds the data for the caption boxes.
     * The array elements contain the following data:
     * ID - A unique caption box identifier.
     * CASE_TYPE - The unit block type.
     * parsedCaption - The unit block type, used as the caption.
     */
    String captionsData = "captionsData".concat(name);
    
    /** The function that retrieves the parameters for the bar graph. */
    String getPageParams = "getPageParams".concat(name);
    
    /** 
     *  The function to retrieve the parameters for the caption boxes.
     *  There are no parameters to retrieve here.
     */
    String getCaptionPageParams = "getCaptionPageParams".concat(name);
    
    /** The function that returns the height of the display area. */
    String getContentHeight = "getContentHeight".concat(name);
    
    /**
     * The function for limiting the maximum height of the content frame.
     */
    String getHeightLimit = "getHeightLimit".concat(name);
    
    /**
     * The function that retrieves the category length.
     * If there are 4 bars on the chart, then this function 
     * would return 4.
     */
    String getCatNumber = "getCatNumber".concat(name);
    
    // These buffers build script source text; each array literal gets a trailing comma per entry,
    // which is removed once the loop ends.
    StringBuffer vChartLabel = new StringBuffer();
    
    StringBuffer vDataLabel = new StringBuffer();
    
    StringBuffer vLinkData = new StringBuffer();
    
    StringBuffer vCaptionsData = new StringBuffer();
    
    StringBuffer emptyCols = new StringBuffer();
    
    StringBuffer barChartStringBuf = new StringBuffer();
    
    /**
     * The vertical chart axis, which can be adjusted 
     * to scale according to the size of the data being charted.
     */
    ChartAxis chartAxis;
    
    // The chart name is appended to every script name, so each chart on a page needs a distinct
    // name after non-word characters become underscores, or the charts share one set of script
    // variables.
    vChartLabel.append("var " + chartLabels + " = [");
   
    vDataLabel.append("var " + chartData + " = [");
    
    vLinkData.append("var " + linkData + " = new Array();");

    vCaptionsData.append("var " + captionsData + " = [");
    
    /** The number of units(categories) for the bars in the chart. */
    int numUnits = rendererContext.getDataAccessor().count(
        field.getBinding().getSourcePath().extendPath(
        new String[] {"unit[]"}));
    
    /**
     * Use the number of units to build a string
     * that will contain data for this particular bar chart.
     */
    for (int k = 1; k <= numUnits; k++) {
      
      /* Generate a string that defines the number of blank columns. */
      emptyCols.append(" col" + k + ":0,");
    }
    
    /* Remove trailing comma. */
    if (numUnits > 0) {
      // Guarded because an empty buffer would make deleteCharAt(-1) throw. For 3 units the result
      // is " col1:0, col2:0, col3:0".
      emptyCols.deleteCharAt(emptyCols.length()-1);
    }
    
    /* Stores the maximum number of cases in a given category. */
    int mostNumCases = 0;
    
    /* Temp value. */
    int tempCases = 0;
    
    // Units are read 1-based. A length that does not parse as an integer throws
    // NumberFormatException here, before any script or element is produced.
    for (int i = 1; i <= numUnits; i++) {
      
      /** The ID of the unit block. */
      String unitID =
        JavaScriptEscaper.escapeText(rendererContext.getDataAccessor().get(
            field.getBinding().getSourcePath().extendPath(
                new String[] {"unit[]"}).applyIndex(0, i, true).extendPath(
                new String[] {"block"}).extendPath(new String[] {"@id"})), true);
      
      /** The unit block type. */   
      String unitType = JavaScriptEscaper.escapeText(rendererContext.getDataAccessor().get(
          field.getBinding().getSourcePath().extendPath(
              new String[] {"unit[]"}).applyIndex(0, i, true).extendPath(
                  new String[] {"block"}).extendPath(
                      new String[] {"@type"})), true);
      
      /** The unit block length. */
      String blockLength;
      
      /* 
       * The block length is an integer value given in the format 
       * <block id="1" type="1" length="2">
       */
      blockLength =
        JavaScriptEscaper.escapeText(rendererContext.getDataAccessor().get(
            field.getBinding().getSourcePath().extendPath(
                new String[] {"unit[]"}).applyIndex(0, i, true).extendPath(
                    new String[] {"block"}).extendPath(
                        new String[] {"@length"})), true);
      
       /** Assembling all the different parts of the elements for the chart. */
      
      /*
       * Add the unit type label to the label array.
       */
      vChartLabel.append("\"" + unitType + "\",");
      
      /*
       * Build the chart data.
       */
      vDataLabel.append("{xAxis:\"" + unitType
              + "\", col0:" + blockLength + ", "  + emptyCols + "},");
      
      /*
       * Build the array with the variables that tell
       * the user what part of the data series that each bar is getting data from
       */
      /* Create 2D array for link data */
      vLinkData.append(linkData + "[" + (i-1) + "] = new Array();");
      // Script arrays are 0-based, so unit i sits at index i-1, and each holds a single entry at
      // [0].
      vLinkData.append(linkData + "[" + (i-1) + "][0]={ID:\"" + unitID + "\", "
    		  + "TYPE:\"" + unitType + "\", "
    		  + "LENGTH:\"" + blockLength + "\", "
    		  + "CASE_TYPE:\"" + unitType + "\"};");
      
      // Caption IDs keep the 1-based unit number, so they run capID1 to capIDn.
      vCaptionsData.append("{ID:\"capID" + i + "\", CASE_TYPE:\"" + unitType + "\", "
            + "parsedCaption:\"" + unitType + "\"},");
      
      /*
       * Save the highest number of cases in a category and use this number to 
       * get the height of axis where the bars are measured.
       */
      tempCases = Integer.parseInt(blockLength.trim());
      
      // Starts from 0, so zero or negative lengths leave the maximum at 0 and the axis at its
      // smallest height of 10.
      if (tempCases > mostNumCases) {
        
        mostNumCases = tempCases;
      }
    }
    
    /* Clean up the arrays. */
    if (numUnits > 0) {
      // Drops the trailing comma. With no units the arrays close as "[]".
      vChartLabel.deleteCharAt(vChartLabel.length()-1);
      vDataLabel.deleteCharAt(vDataLabel.length()-1);
      vCaptionsData.deleteCharAt(vCaptionsData.length()-1);
    }
    vChartLabel.append("];");
    
    vDataLabel.append("];");
    
    vCaptionsData.append("];");
    
    /** Assemble the script. */
    barChartStringBuf.append(vChartLabel);
    
    // Labels and data are emitted first, ahead of the functions and the link and caption arrays.
    barChartStringBuf.append(vDataLabel);
    
    /* Set up the paging bar. */
    barChartStringBuf.append("function " + getPageParams + "(){ "
        + "return '?transID=1';};");
    
    // Returns an empty string, so the caption boxes get no query parameters.
    barChartStringBuf.append("function " + getCaptionPageParams + "(){ "
        + "return '';};");
    
    /* Set up the data parameters for the bar graph. */
    barChartStringBuf.append("var " + dataParams + "= {ID:'vertID',"
    		+ "CASE_TYPE:'caseType'};");
    
    /* Set up the data parameters for the caption boxes. */
    barChartStringBuf.append("var " + captionDataParams + "= {};");
    
    /* Set up the link data array. */
    barChartStringBuf.append(vLinkData);
    
    /* Set up the caption data array. */
    barChartStringBuf.append(vCaptionsData);
    
    /* This function is used to get the height of the display area. */
    barChartStringBuf.append("function " + getContentHeight + "(){ return "
        + "'217';" + "};");
    
    /* This function is used to limit the maximum height of the content frame. */
    barChartStringBuf.append("function " + getHeightLimit + "(){ return "
        + "'240';" + "};");
    
    /* This function is used to get the relative amount of categories in the Chart. */
    barChartStringBuf.append("function " + getCatNumber + "(){ return "
        + "'" + numUnits + "';" + "};");
    
    /**
     * Pass in the script and ask that it be written in
     * with type "text/javascript".
     */
    rendererContext.includeScripts("text/javascript",
        new String[] {barChartStringBuf.toString()});
        
    /* Set the attributes of the object element. */
    objectElement.setAttribute("height", swfheight);
    // Width and height come straight from the @width and @height attributes and are only
    // script-escaped.
    objectElement.setAttribute("width", swfwidth);
    objectElement.setAttribute("codebase", codebaseLocation);
    objectElement.setAttribute("classid", classID);
    // The same name is used as the object id, the embed name, the ident value in flashVars and the
    // suffix of every script name.
    objectElement.setAttribute("id", name);
    
    /* Set the attributes of the param elements. */
    paramElement.setAttribute("name", "src");
    // The embed element's src uses the same location; both must change together.
    paramElement.setAttribute("value", swfLocation);
    
    /* Add the param element to the object element. */
    objectElement.appendChild(paramElement);

    /* Adjust the axis height according to highest number of cases. */
    chartAxis = this.setVchartData(mostNumCases);
    
    // This string must stay identical to the embed's flashVars. The labels are URL-escaped because
    // they sit between '&'-separated pairs. For a highest length of 37 it ends
    // "axisMax=50&interval=10&legendOn=false".
    param_set.setAttribute("value", "ident=" + name + 
        "&title=&linkBase=../en/ShowRequestParamsPage.do&captionLinkBase=&xLabel=" + xLabel + 
        "&yLabel=" + yLabel + "&axisMax=" + chartAxis.height.toString()
        + "&interval=" + chartAxis.interval.toString() + "&legendOn=false");
    
    // The parameter name and value together form the flashVars parameter of the object.
    param_set.setAttribute("name", "flashVars");

    objectElement.appendChild(param_set);
    
    /* Now set the attributes of the embed element.  */
    embedElement.setAttribute("flashVars", "ident=" + name + 
        "&title=&linkBase=../en/ShowRequestParamsPage.do&captionLinkBase=&xLabel=" + xLabel + 
        "&yLabel=" + yLabel + "&axisMax=" + chartAxis.height.toString() 
        + "&interval=" + chartAxis.interval.toString() + "&legendOn=false");
    
    embedElement.setAttribute("width", swfwidth);
    
    embedElement.setAttribute("height", swfheight);
    
    embedElement.setAttribute("pluginspage", pluginspage);
    
    embedElement.setAttribute("src", swfLocation);
    
    embedElement.setAttribute("name", name);
    
    // The object holds the src param, the flashVars param and then the embed, in that order.
    objectElement.appendChild(embedElement);
    
    // The fragment only receives the chart once everything else has been built, although the
    // script is already included by this point.
    fragment.appendChild(objectElement);
  } // render(...)
  
  /* Define nice round numbers for the height of the vertical chart axis. */
  private ChartAxis setVchartData(int mostNumCases) {
    
    // Both fields start at 0 and are always overwritten below.
    ChartAxis myAxis = new ChartAxis();
    
    // Zero or negative maxima also fall into this step.
    if (mostNumCases <= 10) {
      
      myAxis.height = 10;
      
    }
    else if ((mostNumCases >  10) && (mostNumCases <= 50)) {
      
      // Each step is five times the previous one: 10, 50, 250, 1250.
      myAxis.height = 50;
      
    }
    else if ((mostNumCases > 50) && (mostNumCases <= 250)) {
      
      myAxis.height = 250;
      
    }
    else if ((mostNumCases > 250) && (mostNumCases <= 1250)) {
      
      myAxis.height = 1250;
      
    }
    else {
      
      // Rounds up to a multiple of 1250. For 3000: (3000 + 1249) / 1250 = 3, so the height is
      // 3750.
      myAxis.height = (mostNumCases + 1249) / 1250 * 1250;
      
    }
    
    // Every possible height is divisible by 5, so this gives exactly five intervals, e.g. 50 gives
    // 10 and 3750 gives 750.
    myAxis.interval = myAxis.height/5;
    
    return myAxis;
    
  } // setVchartData(...)
  
  /**
   * A private class used to set up the vertical axis of the chart.
   *
   */
  private class ChartAxis {
    
    /**
     * Stored as Integer so toString() can be called when building flashVars.
     */
    Integer height = new Integer(0);
    
    Integer interval = new Integer(0);
    
  } // ChartAxis
  
}

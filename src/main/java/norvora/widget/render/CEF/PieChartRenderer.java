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

/**
 *         Renderer which prepares the data for the flash pie chart
 *         component from the input units. Units with a block length
 *         of 0 are not added to the pie chart.
 */
public class PieChartRenderer extends AbstractComponentRenderer {

	/**
	 * Builds one Flash pie chart: global JavaScript arrays and functions named after the
	 * component, plus a div holding an object and embed pair that load the chart. The component
	 * must be a Field, or the cast below throws ClassCastException.
	 */
	public void render(Component component, DocumentFragment fragment,
			RendererContext context, RendererContract contract)
			throws ClientException, DataAccessException, PlugInException {
		
		// The binding's source path is the component node; every attribute and unit below is read
		// relative to it.
		Field field = (Field) component;
		
		Element objectElement;
		Element divElement;
		Element paramElement1;
		Element paramElement2;
		Element embedElement;
				
		//path to the swf file which contains flash chart component
		String componentPath = "../CDEJ/flex/piechart.swf";
		
		String codebase = "https://download.macromedia.com/pub/shockwave/cabs/flash/swflash.cab#version=10,0,12,36";
		String classid = "clsid:D27CDB6E-AE6D-11cf-96B8-444553540000";
		
		String pluginspage = "https://www.macromedia.com/shockwave/download/index.cgi?P1_Prod_Version=ShockwaveFlash";

		// Get component name from the component node
		String componentName = JavaScriptEscaper.escapeText(
				context.getDataAccessor().get(
						field.getBinding().getSourcePath().extendPath(
								"@name")), true).replaceAll("\\W", "_");
		
		// get component width from the component node
		String componentWidth = JavaScriptEscaper.escapeText(
				context.getDataAccessor().get(
						field.getBinding().getSourcePath().extendPath(
								"@width")), true);
		
		// get component height from the component node
		String componentHeight = JavaScriptEscaper.escapeText(
				context.getDataAccessor().get(
						field.getBinding().getSourcePath().extendPath(
								"@height")), true);

		// get x-axis label from the component node
		String xLabel = RequestUtils.escapeURL(JavaScriptEscaper.escapeText(context.getDataAccessor()
				.get(
						field.getBinding().getSourcePath().extendPath(
								"@xLabel")), true));

		// get y-axis label from the component node
		String yLabel = RequestUtils.escapeURL(JavaScriptEscaper.escapeText(context.getDataAccessor()
				.get(
						field.getBinding().getSourcePath().extendPath(
								"@yLabel")), true));

		// Generate Javascript variables
		// chartLabel - label for x-axis
		// chartData - value for y-axis
		// dataParams - data parameters ID the case and the type of case
		// captionDataParams - data parameters for the caption images
		// linkData - associated with chart LINK with ID and CaseType
		// captionsData - data for caption which points to the image
		String chartLabel = "chartLabels";
		// Each global name is suffixed with the component name so several charts on one page keep
		// separate variables; for example, a name "sales" gives chartLabelssales and
		// chartDatasales.
		chartLabel = chartLabel.concat(componentName);
		String chartData = "chartData";
		chartData = chartData.concat(componentName);
		String dataParams = "dataParams";
		dataParams = dataParams.concat(componentName);
		String captionDataParams = "captionDataParams";
		captionDataParams = captionDataParams.concat(componentName);
		String linkData = "linkData";
		linkData = linkData.concat(componentName);
		String captionsData = "captionsData";
		captionsData = captionsData.concat(componentName);

		// getPageParameters
		String getPageParams = "getPageParams";
		// The component name is the same suffix used as object id and embed name, which ties these
		// functions to this chart.
		getPageParams = getPageParams.concat(componentName);
		String getCaptionPageParams = "getCaptionPageParams";
		getCaptionPageParams = getCaptionPageParams.concat(componentName);

		// get HeightFunctions
		String getContentHeight = "getContentHeight";
		getContentHeight = getContentHeight.concat(componentName);
		String getHeightLimit = "getHeightLimit";
		getHeightLimit = getHeightLimit.concat(componentName);

		// get CatNumber
		String getCatNumber = "getCatNumber";
		getCatNumber = getCatNumber.concat(componentName);

		// Stringbuffers which will be used for constructing Javascript variables
		StringBuffer varChartLabel = new StringBuffer();
		StringBuffer varDataLabel = new StringBuffer();
		StringBuffer varLinkData = new StringBuffer();
		StringBuffer varCaptionsData = new StringBuffer();
		StringBuffer pieChartStringBuf = new StringBuffer();

		// init variables
		varChartLabel.append("var " + chartLabel + " = [");
		varDataLabel.append("var " + chartData + " = [");
		varLinkData.append("var " + linkData + " = new Array();");
		varCaptionsData.append("var " + captionsData + " = [");

		// get the number of units for the component
		int unitNo = context.getDataAccessor().count(
				field.getBinding().getSourcePath().extendPath("unit[]"));

		String id;
		String blockLen;
		String caseType;
		// The loop index i walks every unit, while slices counts only the units that were kept.
		int blockLenInt = 0;
		boolean addedStr = false;
		int slices = 0;
		// loop on the units
		for (int i = 1; i < unitNo + 1; i++)
		{
			//getUnitID
			id = JavaScriptEscaper.escapeText(context.getDataAccessor().get(
					field.getBinding().getSourcePath().extendPath("unit[]")
							.applyIndex(0, i, true).extendPath("block")
							.extendPath("@id")), true);
			//getUnitLength
			blockLen = JavaScriptEscaper.escapeText(context.getDataAccessor()
					.get(
							field.getBinding().getSourcePath().extendPath(
									"unit[]").applyIndex(0, i, true)
									.extendPath("block").extendPath("@length")),
					true);
			//getCaseType for the unit
			caseType = JavaScriptEscaper.escapeText(context.getDataAccessor()
					.get(
							field.getBinding().getSourcePath().extendPath(
									"unit[]").applyIndex(0, i, true)
									.extendPath("block").extendPath("@type")),
					true);

			// The length must be an integer string after trimming; an empty or non-numeric value
			// throws NumberFormatException and aborts the whole render.
			blockLenInt = Integer.parseInt(blockLen.trim());

			// if block length is not 0 then add case to the pie chart
			if (blockLenInt > 0) {
				//add as a prepared data for the pie chart, followed by a comma separator
				varChartLabel.append("\"" + caseType + "\",");
				// The data entry uses the escaped length text rather than blockLenInt, so the text
				// must already be a valid JavaScript number.
				varDataLabel
						.append("{xAxis:\"" + caseType + "\", col0:" + blockLen
								+ "},");
				//create structure which allow to map LINK and specific case
				varLinkData.append(linkData + "[" + slices + "] = new Array();");
				// The index is slices, not i, so linkData stays dense from 0; for lengths 5, 0, 3
				// the kept units get indices 0 and 1.
				varLinkData.append(linkData + "[" + slices + "][" + "0]={ID:\""
						+ id + "\", TYPE:\"" + caseType + "\", LENGTH:\""
						+ blockLen + "\", CASE_TYPE:\"" + caseType + "\"};");
				// Caption ids start at capID1 and follow the same order as the labels; for the
				// lengths 5, 0, 3 they are capID1 and capID2.
				varCaptionsData.append("{ID:\"capID" + (slices + 1) + "\", CASE_TYPE:\""
						+ caseType + "\", parsedCaption:\"" + caseType
						+ "\"},");
				// The flag is true exactly when slices is above 0; it decides whether a trailing
				// comma exists to strip.
				addedStr = true;
				slices++;
			}
		}

		//if at least one string was added
		if (addedStr)
		{
			//remove the trailing comma and close the array strings
			varChartLabel.deleteCharAt(varChartLabel.length()-1).append("];");
			varDataLabel.deleteCharAt(varDataLabel.length()-1).append("];");
			varCaptionsData.deleteCharAt(varCaptionsData.length()-1).append("];");
		}
		else
		{
			//prepare empty string array for labels
			varChartLabel.append("];");
			// With no kept units the arrays close as empty literals, for example "var
			// chartDatasales = [];", and getCatNumber returns '0'.
			varDataLabel.append("];");
			varCaptionsData.append("];");
		}

		// add all arrys of strings
		pieChartStringBuf.append(varChartLabel);
		pieChartStringBuf.append(varDataLabel);
		
		pieChartStringBuf.append("function " + getPageParams
				+ "(){ return '?transID=1';};");
		pieChartStringBuf.append("function " + getCaptionPageParams
				+ "(){ return '';};");

		//create dataParams var
		pieChartStringBuf.append("var " + dataParams
				+ "= {ID:'vertID',CASE_TYPE:'caseType'};");
		//which is empty
		pieChartStringBuf
				.append("var " + captionDataParams + "= {};");
		
		//var with link to the cases
		pieChartStringBuf.append(varLinkData);
		pieChartStringBuf.append(varCaptionsData);
		//function getContentHeight
		pieChartStringBuf.append("function " + getContentHeight
				+ "(){ return '217';};");
		//function getHeightLimit
		pieChartStringBuf.append("function " + getHeightLimit
				+ "(){ return '240';};");
		//function getCatNumber
		pieChartStringBuf.append("function " + getCatNumber
				+ "(){ return '" + slices + "';};");

		//create the div container
		divElement = fragment.getOwnerDocument().createElement("div");
		divElement.setAttribute("id", "pieChartWrapper");

		// The script is handed to the context rather than placed in the fragment; its globals must
		// be defined before the chart calls them.
		context.includeScripts("text/javascript", new String[] {pieChartStringBuf
				.toString()});

		//Setup the object for the pie chart
		objectElement = fragment.getOwnerDocument().createElement("object");
		// Width and height are only JavaScript-escaped, not checked, and go straight into the
		// markup.
		objectElement.setAttribute("height", componentHeight); //Requirement
		objectElement.setAttribute("width", componentWidth); //Requirement
		objectElement.setAttribute("codebase",codebase);
		objectElement.setAttribute("classid",classid);
		objectElement.setAttribute("id", componentName);
		
		paramElement1 = fragment.getOwnerDocument().createElement("param");
		paramElement1.setAttribute("name", "src");
		paramElement1.setAttribute("value",componentPath);
		objectElement.appendChild(paramElement1);
		
		paramElement2 = fragment.getOwnerDocument().createElement("param");
		// This value must stay identical to the embed's flashVars below, since either element may
		// be the one the browser uses. The labels are URL-escaped so an & or = inside them cannot
		// split the parameters.
		paramElement2.setAttribute("value","ident="+componentName+"&title=&linkBase=../en/ShowRequestParamsPage.do&captionLinkBase=&xLabel="
						+ xLabel
						+ "&yLabel="
						+ yLabel
						+ "&axisMax=NaN"
						+ "&increment=NaN" + "&legendOn=false");
		paramElement2.setAttribute("name", "flashVars");
		objectElement.appendChild(paramElement2);
			
		embedElement = fragment.getOwnerDocument().createElement("embed");
		embedElement.setAttribute("flashVars","ident="+componentName+"&title=&linkBase=../en/ShowRequestParamsPage.do&captionLinkBase=&xLabel="
						+ xLabel
						+ "&yLabel="
						+ yLabel
						+ "&axisMax=NaN"
						+ "&increment=NaN" + "&legendOn=false");
		embedElement.setAttribute("width", componentWidth);
		embedElement.setAttribute("height",componentHeight);
		embedElement.setAttribute("pluginspage",pluginspage);
		embedElement.setAttribute("src",componentPath);
		embedElement.setAttribute("name",componentName);
		
		objectElement.appendChild(embedElement);
		
		divElement.appendChild(objectElement);
		
		fragment.appendChild(divElement);
	}

}

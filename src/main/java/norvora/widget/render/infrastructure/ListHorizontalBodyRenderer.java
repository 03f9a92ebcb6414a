/*
 * Builds the tbody of a horizontal table in which each data row becomes a tr whose first cell is a
 * th and whose other cells are td elements. Rows are counted under the field's source path. For
 * each row and each of numberOfCols columns, the code derives the cell's source and target paths,
 * sets the id, CSS class and width attributes, and renders the cell's data field through the
 * renderer context into the cell. Row and column indexes run from 1.
 */
package norvora.widget.render.infrastructure;

import norvora.util.client.ClientException;
import norvora.util.client.model.ComponentBuilderFactory;
import norvora.util.client.model.Field;
import norvora.util.client.model.FieldBuilder;
import norvora.util.client.view.RendererContext;
import norvora.util.client.view.RendererContract;
import norvora.util.common.path.DataAccessException;
import norvora.util.common.path.Path;
import norvora.util.common.plugin.PlugInException;
import norvora.widget.render.CEF.Utils;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 *         Render the table tbody element according the horizontal table design
 * 
 *         正文标签tbody
 *         
 *             tbody child
 *                 tr*
 *                     th, td*
 */
public class ListHorizontalBodyRenderer extends ListBodyRenderer {

  /**
   * Returns the filled tbody without attaching it. The fragment is used only to reach the owner
   * document that creates every element.
   */
  @Override
  protected Element createTableBody(DocumentFragment fragment, Field field, RendererContract rtm_contract, RendererContext rtm_context, 
      int numberOfCols, String selectable) throws DataAccessException, ClientException, PlugInException {
    
    //正文field构建器
    final FieldBuilder fBuilder = ComponentBuilderFactory.createFieldBuilder();

    final Element tbody = fragment.getOwnerDocument().createElement("tbody"); // create output element
    tbody.setAttribute("class", "horiz-table-body");   // render CSS class
    
    //获取行的个数
    int numberOfBodyRows = rtm_context.getDataAccessor().count(
        field.getBinding().getSourcePath().extendPath("/tbody/row"));

    // With a row count of zero no rows are built and an empty tbody is returned.
    for (int i = 1; i <= numberOfBodyRows; i++) { //遍历行
      //获取源数据路径
      Path tbodySourcePath = field.getBinding().getSourcePath().extendPath("tbody");
      //获取行数据元路径
      Path rowDataSourcePath = tbodySourcePath.extendPath("row[]").applyIndex(0, i, true);
      //获取行css样式
      String rowCssClasses = rtm_context.getDataAccessor().get(rowDataSourcePath.extendPath("@cssClasses"));

      Path rowDataTargetPath = null; //目标路径
      Path colDataTargetPath = null;
      
      // Target paths are built only when the binding has a target path. Otherwise
      // rowDataTargetPath and colDataTargetPath stay null, and null is what setTargetPath
      // receives.
      if (field.getBinding().getTargetPath() != null) {
        Path tbodyTargetPath = field.getBinding().getTargetPath().extendPath("tbody");
        rowDataTargetPath = tbodyTargetPath.extendPath("row[]").applyIndex(0, i, true);
      }

      Element tr = fragment.getOwnerDocument().createElement("tr"); // create output element
      // Because of trim, a cssClasses value made only of whitespace counts as empty.
      if (rowCssClasses.trim().length() != 0) {  //如果css样式不为空
        tr.setAttribute("class", rowCssClasses);  // render CSS class
      }

      tbody.appendChild(tr);

      // The column count comes from the caller, not from the row data, so every row gets exactly
      // numberOfCols cells.
      for (int j = 1; j <= numberOfCols; j++) { //遍历列
        Element itemElement;  //子标签元素
        if (j == 1) {
          itemElement = //第一列创建th标签
              fragment.getOwnerDocument().createElement("th"); // create output element
        } else {
          itemElement =  //其余列创建td标签
              fragment.getOwnerDocument().createElement("td"); // create output element
        }
        
        //获取列数据元路径
        Path colDataSourcePath = rowDataSourcePath.extendPath("entry[]").applyIndex(0, j, true).extendPath("data");

        if (field.getBinding().getTargetPath() != null) { //获取目标路径
          colDataTargetPath = rowDataTargetPath.extendPath("entry[]").applyIndex(0, j, true).extendPath("data");
        }
        
        //获取列css样式
        String cellCssClasses = rtm_context.getDataAccessor().get(
            rowDataSourcePath.extendPath("entry[]").applyIndex(0, j, true).extendPath("@cssClasses"));
        //获取列id
        String cellID = rtm_context.getDataAccessor().get(
            rowDataSourcePath.extendPath("entry[]").applyIndex(0, j, true).extendPath("@id"));
        //初始化构建器
        initializeFieldBuilderObject(fBuilder);
        //读取域的样式
        String domainStyle = Utils.readDomainStyle(rtm_context, fBuilder, colDataSourcePath);

        if (cellID.length() != 0) { //render ID
          itemElement.setAttribute("id", cellID);
        }
        
        //设置样式
        String cssClass = "field ";  // render CSS class
        // Example with numberOfCols = 3: cell 1 gets "field  horiz-body-first-cell ", cell 2 just
        // "field ", and cell 3 "field  horiz-body-last-cell ". With a single column only the
        // first-cell class is added, because the else-if is skipped.
        if (j == 1) {   //第一列
          cssClass += " horiz-body-first-cell "; // render first cell class  第一列样式
        } else if (j == numberOfCols) { //最后一列
          cssClass += " horiz-body-last-cell "; // render last cell class 最后一列样式
        }
         //金额样式
        if (domainStyle.equals("SVR_MONEY") || domainStyle.equals("NORVORA_AMOUNT")) { 
          // The right class follows any first or last class and comes before the per-cell classes
          // read from the data.
          cssClass += "right "; // render domain style
        }
        
        //render any additional column Cell CSS class info
        if (cellCssClasses.length() != 0) {
          cssClass += cellCssClasses;
        }
        
        itemElement.setAttribute("class", cssClass);  // render CSS class

        // The same builder serves every cell, so the source and target paths are set again for
        // each cell before its component is taken.
        fBuilder.setSourcePath(colDataSourcePath); //设置源路径

        this.setTargetPath(fBuilder, rtm_context, field, colDataSourcePath, colDataTargetPath);

        // Each cell renders into its own new fragment, and appending that fragment moves all of
        // the rendered nodes into the cell.
        DocumentFragment fieldFragment = //构建标签片段
            fragment.getOwnerDocument().createDocumentFragment();
        
        //渲染列    
        rtm_context.render(fBuilder.getComponent(), fieldFragment, rtm_contract.createSubcontract());

        itemElement.appendChild(fieldFragment);
        
        //获取列规格路径
        Path colspecPath = field.getBinding().getSourcePath().extendPath("colspec[]").applyIndex(0, j, true);
        //获取列的宽度
        String colWidth = rtm_context.getDataAccessor().get(colspecPath.extendPath("@colwidth"));
        
        // The width comes from the colspec entry with the same column index, so all rows share one
        // width per column. For example, a colwidth of 20% gives the style width:20%.
        if ((colWidth != null) && //设置css宽度
            (colWidth.length() != 0)) {

          StringBuffer cellWidth = new StringBuffer("width:");
          cellWidth.append(colWidth);

          itemElement.setAttribute("style", cellWidth.toString());
        }

        tr.appendChild(itemElement);  //行追加列
      }
    }

    return tbody;
  }
}

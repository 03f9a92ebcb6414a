/*
 * Checks the chart style, which renders a bar chart when the chart element has style bar-chart and
 * a pie chart otherwise. Each chart's script variables end in its name, with spaces turned into
 * underscores. Units supply the labels, data rows and link data. The bar chart derives its axis
 * maximum and interval from the lengths, and the pie chart drops zero-length units while keeping
 * the right links for the rest.
 */
package norvora.widget.render.CEF;

import static org.junit.Assert.assertTrue;

import norvora.example.Pages;

import org.junit.Test;

/**
 * The chart style and the bar and pie charts it picks, rendered through the
 * example.
 */
public class ChartsTest {

  /**
   * Wraps the units in a chart named n, so every script variable ends in n, e.g. chartLabelsn.
   */
  private static String chart(String style, String units) throws Exception {
    return Pages.run("<property path='p/c'><chart " + style + " name='n' "
      + "width='4' height='3' xLabel='X' yLabel='Y'>" + units
      + "</chart></property><render style='chart' source='p/c'/>");
  }

  /**
   * One unit holding a single block, whose type is the label and whose length is the value.
   */
  private static String unit(int id, String type, int length) {
    return "<unit><block id='" + id + "' type='" + type + "' length='"
      + length + "'/></unit>";
  }

  @Test
  public void barChartShowsItsUnits() throws Exception {
    String out = chart("style='bar-chart'",
      unit(1, "Income", 12) + unit(2, "Care", 4) + unit(3, "Housing", 7));
    assertTrue(out, out.contains("var chartLabelsn = [\"Income\",\"Care\","
      + "\"Housing\"];"));
    // Each bar row has four columns; the third unit puts its length 7 in col0 and leaves the
    // others at 0.
    assertTrue(out, out.contains("{xAxis:\"Housing\", col0:7,  col1:0, "
      + "col2:0, col3:0}];"));
    assertTrue(out, out.contains("linkDatan[2][0]={ID:\"3\", TYPE:\"Housing\""));
    // Lengths of at most 12 give an axis up to 50 in steps of 10.
    assertTrue(out, out.contains("&amp;xLabel=X&amp;yLabel=Y&amp;axisMax=50"
      + "&amp;interval=10&amp;"));
  }

  @Test
  public void chartNamesWithSpacesGiveScriptIdentifiers() throws Exception {
    String unit = unit(1, "Open", 5);
    // Runs once as a bar chart and once, with an empty style, as a pie chart; both must turn the
    // space in "Q1 cases" into an underscore.
    for (String style : new String[] { "style='bar-chart' ", "" }) {
      String out = Pages.run("<property path='p/c'><chart " + style
        + "name='Q1 cases' width='4' height='3'>" + unit + "</chart>"
        + "</property><render style='chart' source='p/c'/>");
      assertTrue(out, out.contains("var chartLabelsQ1_cases = [\"Open\"];"));
      assertTrue(out, out.contains("ident=Q1_cases&amp;"));
    }
  }

  @Test
  public void barChartWithoutUnitsHasEmptyArrays() throws Exception {
    String out = chart("style='bar-chart'", "");
    assertTrue(out, out.contains("var chartLabelsn = [];var chartDatan = [];"));
    assertTrue(out, out.contains("var captionsDatan = [];"));
  }

  @Test
  public void barChartAxisCoversLengthsAbove1250() throws Exception {
    String out = chart("style='bar-chart'", unit(1, "A", 1800));
    // A length of 1800 gives an axis maximum of 2500 with an interval of 500.
    assertTrue(out, out.contains("axisMax=2500&amp;interval=500"));
  }

  @Test
  public void pieChartShowsItsUnits() throws Exception {
    String out = chart("", unit(1, "Open", 5) + unit(2, "Closed", 9)
      + unit(3, "Pending", 3));
    assertTrue(out, out.contains("var chartDatan = [{xAxis:\"Open\", col0:5},"
      + "{xAxis:\"Closed\", col0:9},{xAxis:\"Pending\", col0:3}];"));
    // The category count is the number of units, 3.
    assertTrue(out, out.contains("getCatNumbern(){ return '3';}"));
  }

  @Test
  public void pieChartSlicesKeepTheirLinksAfterASkippedUnit()
    throws Exception {
    String out = chart("", unit(1, "Open", 5) + unit(2, "None", 0)
      + unit(3, "Closed", 9));
    // The zero-length None unit is dropped, so only two labels remain.
    assertTrue(out, out.contains("var chartLabelsn = [\"Open\",\"Closed\"];"));
    // Closed, now the slice at index 1, still links to its own block id 3.
    assertTrue(out, out.contains("linkDatan[1][0]={ID:\"3\", TYPE:\"Closed\""));
    assertTrue(out, out.contains("{ID:\"capID2\", CASE_TYPE:\"Closed\""));
    // The category count is 2, so it counts only the kept slices.
    assertTrue(out, out.contains("getCatNumbern(){ return '2';}"));
  }
}

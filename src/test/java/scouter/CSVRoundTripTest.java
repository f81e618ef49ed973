/*
 * Tests saving table models to CSV with CSVWriteDialog and loading them back with CSVReadDialog,
 * always in Windows-31J with line breaks in cells replaced by "<br>". Each test writes a temporary
 * file that is deleted at JVM exit, then compares cell text, the header row or the number of rows
 * read back.
 */
package scouter;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class CSVRoundTripTest {

    /**
     * Two result rows whose first 16 columns are compared; the first title holds a newline so that
     * the "<br>" replacement is exercised.
     */
    private static CommonResultModel resultModel() {
        CommonResultModel model = new CommonResultModel();
        model.addLine(new CommonResultLine("SEO", 1, "一行目\n二行目", "http://www.example.jp/", "www.example.jp",
                4, 3, 1, 3, 6, 2, "10", "-1", 100, 100, "20261217000000", new HashMap()));
        model.addLine(new CommonResultLine("SEO", 2, "Example Tools", "http://www.example.com/", "www.example.com",
                3, 2, 1, 1, 5, 2, "5", "-1", 55, 85, "20261217000001", new HashMap()));
        return model;
    }

    private static DefaultTableModel readBack(File file, int columns, boolean skipFirstLine) {
        DefaultTableModel read = new DefaultTableModel(0, columns);
        // skipFirstLine drops the file's first line, which holds the column names when the file
        // was saved with a header.
        CSVReadDialog.loadCSVFileToTable(file, null, read, "Windows-31J", "<br>", skipFirstLine);
        return read;
    }

    @Test
    public void savedResultsReadBackWithTheSameRowsLessTheSkippedColumn() throws Exception {
        CommonResultModel model = resultModel();
        File file = File.createTempFile("result", ".csv");
        file.deleteOnExit();
        // true writes a header line, and the list [1] leaves model column 1 out, so 15 columns
        // come back.
        CSVWriteDialog.saveCSVFileStart(file, null, model, "Windows-31J", "<br>", true, new ArrayList(Arrays.asList(1)));

        DefaultTableModel read = readBack(file, 15, true);
        assertEquals(2, read.getRowCount());
        for (int row = 0; row < 2; row++) {
            // col walks all 16 model columns while readCol moves only for the kept ones, so model
            // column 2 is compared with read column 1; the title in row 0 matching shows that
            // "<br>" turns back into a newline on reading.
            for (int col = 0, readCol = 0; col < 16; col++) {
                if (col != 1) {
                    assertEquals(String.valueOf(model.getValueAt(row, col)), read.getValueAt(row, readCol++));
                }
            }
        }
        // without skipping the first line, the column names come back as a row of their own
        DefaultTableModel withHeader = readBack(file, 15, false);
        assertEquals(3, withHeader.getRowCount());
        // Read column 1 holds model column 2's name, because column 1 was left out of the file.
        assertEquals("Title", withHeader.getValueAt(0, 1));
    }

    @Test
    public void crlfLineBreaksTakeTheReplacementLikeLf() throws Exception {
        // One cell mixes "\r\n" and "\n"; each break must become a single "<br>", not two.
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{"一行目\r\n二行目\n三行目"}}, new Object[] {"Title"});
        File file = File.createTempFile("result", ".csv");
        file.deleteOnExit();
        CSVWriteDialog.saveCSVFileStart(file, null, model, "Windows-31J", "<br>", false, null);
        // With no header, the quoted cell is the file's first line.
        assertEquals("\"一行目<br>二行目<br>三行目\"", Files.readAllLines(file.toPath(), Charset.forName("Windows-31J")).get(0));
    }

    @Test
    public void withoutHeaderEveryLineIsARow() throws Exception {
        File file = File.createTempFile("result", ".csv");
        file.deleteOnExit();
        CSVWriteDialog.saveCSVFileStart(file, null, resultModel(), "Windows-31J", "<br>", false, null);

        // With no header and no columns left out, both lines return as rows with all 16 columns;
        // row 1 column 2 is the second title.
        DefaultTableModel read = readBack(file, 16, false);
        assertEquals(2, read.getRowCount());
        assertEquals("Example Tools", read.getValueAt(1, 2));
    }
}

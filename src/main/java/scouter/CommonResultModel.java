/*
 * Defines a read-only table model with a fixed set of 16 columns, each described by name, class
 * and editability in columnArray and addressed by the index constants. Rows come in through
 * addLine, which flattens a CommonResultLine into cell values and keeps its page map in a parallel
 * list. removeRow and setRowCount trim both, so getHt can look up a map by model row. Column
 * names, classes and editability come only from columnArray.
 */
package scouter;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.table.DefaultTableModel;

/*
 * columnArrayに定義した列を持つリードオンリーのモデル
 */
public class CommonResultModel extends DefaultTableModel {

    /**
     * Each constant is the index of its entry in columnArray. Adding or moving a column means
     * renumbering these and reordering the array in addLine.
     */
    public static final int KEYWORD_COL = 0;
    public static final int RANK_COL = 1;
    public static final int TITLE_COL = 2;
    public static final int URL_COL = 3;
    public static final int DOMAIN_COL = 4;
    public static final int BL_ALL_COL = 5;
    public static final int BL_COL = 6;
    public static final int INNER_LINK_COL = 7;
    public static final int OUTSIDE_LINK_COL = 8;
    public static final int DOMAIN_BL_COL = 9;
    public static final int DOMAIN_PAGE_COL = 10;
    public static final int G_PR_COL = 11;
    public static final int YC_COL = 12;
    public static final int PAGE_AUTHORITY_COL = 13;
    public static final int DOMAIN_AUTHORITY_COL = 14;
    public static final int ANALYZE_DATE = 15;


    /**
     * Every entry has isEditable false, so isCellEditable returns false for every cell.
     */
    private static final ColumnContext[] columnArray = {
        new ColumnContext("Keyword", String.class, false),
        new ColumnContext("Rank", Integer.class, false),
        new ColumnContext("Title", String.class, false),
        new ColumnContext("URL", String.class, false),
        new ColumnContext("Domain", String.class, false),
        new ColumnContext("Links", Integer.class, false),
        new ColumnContext("External Links", Integer.class, false),
        new ColumnContext("Internal Links", Integer.class, false),
        new ColumnContext("To Outside Links", Integer.class, false),
        new ColumnContext("Domain Links", Integer.class, false),
        new ColumnContext("Domain Pages", Integer.class, false),
        new ColumnContext("PR", String.class, false),
        new ColumnContext("YC", String.class, false),
        new ColumnContext("Page Authority", Integer.class, false),
        new ColumnContext("Domain Authority", Integer.class, false),
        new ColumnContext("Analyze Date" , String.class, false)
    };
    
    /**
     * Index i holds the map for model row i. addLine, removeRow and setRowCount keep it in step.
     */
    private ArrayList pageHTArray = new ArrayList();//メインの表と対応して、HashMapをArrayListに持つ

    
    public CommonResultModel() {
    }
    
    synchronized void addLine(CommonResultLine l) {

        // Values are listed in column order, KEYWORD_COL first and ANALYZE_DATE last. The ints
        // autobox to Integer to match the column classes.
        Object[] obj = {l.getKeyword(), l.getRank(), l.getTitle(), l.getUrl(), l.getDomain(), l.getBlAll(), l.getBl(), l.getInLink(), l.getOutLink(), l.getDomainBl(), l.getDomainPage(), l.getPr(), l.getYC(),l.getPa(),l.getDa(),l.getAnalyzeDate()};
        super.addRow(obj);
        // The map is appended right after its row, so list index and row index stay equal. Rows
        // added through the inherited addRow or insertRow get no map.
        pageHTArray.add(l.getPageHT());
        
    }
    
    public synchronized void removeRow(int row) {
        super.removeRow(row);
        pageHTArray.remove(row);
    }

    public synchronized void setRowCount(int rowCount) {
        super.setRowCount(rowCount);
        // Only shrinking trims the list; growing the row count adds blank rows with no map
        // entries.
        while (pageHTArray.size() > rowCount) {
            pageHTArray.remove(pageHTArray.size() - 1);
        }
    }

    /**
     * Looks up by model row index and returns whatever map addLine stored, which may be null.
     */
    public HashMap getHt(int modelRow) {
        
        return (HashMap)pageHTArray.get(modelRow);
        
    }
    
    public boolean isCellEditable(int row, int col) {
        return columnArray[col].isEditable;
    }

    public Class getColumnClass(int modelIndex) {
        return columnArray[modelIndex].columnClass;
    }

    public int getColumnCount() {
        return columnArray.length;
    }

    public String getColumnName(int modelIndex) {
        return columnArray[modelIndex].columnName;
    }
    
    /**
     * Static, so a column name can be read without a model instance; for example,
     * getColName(URL_COL) gives "URL".
     */
    public static String getColName(int modelIndex) {
        return columnArray[modelIndex].columnName;
    }

    private static class ColumnContext {

        public final String columnName;
        public final Class columnClass;
        public final boolean isEditable;

        public ColumnContext(String columnName, Class columnClass, boolean isEditable) {
            this.columnName = columnName;
            this.columnClass = columnClass;
            this.isEditable = isEditable;
        }
    }
}

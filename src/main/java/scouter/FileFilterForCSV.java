/*
 * File chooser filter that shows folders, so the user can still move between them, and files whose
 * names end in .csv in any letter case.
 */
package scouter;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * ファイルチューザー用 フォルダとCSVファイルのみ表示
 */
public class FileFilterForCSV extends FileFilter {

    @Override
    public boolean accept(File f) {
        // Lower-casing the name first means DATA.CSV and data.csv both match.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".csv");
    }

    @Override
    public String getDescription() {
        return "CSVファイル(*.csv)";
    }
}

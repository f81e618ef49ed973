/*
 * Swing helpers for the result tables. They remove selected rows or all rows after a confirmation
 * dialog, and they open a URL string in the desktop browser. They also route double-clicks on the
 * common result table and the ToLink table to dialogs or frames chosen by the clicked column. View
 * row indices are turned into model indices through the table's row sorter before any model row is
 * read or removed, since a sorted view and its model differ.
 */
package scouter;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class MyTableUtil {
	

	/**
	 * 共通メソッド-->指定したテーブルの選択行を削除する
	 * @param table
	 * @param tableModel
	 * @param sorter
	 */
	public static void deleteTableLine(JTable table ,DefaultTableModel tableModel,  TableRowSorter sorter){

		int[] rows = table.getSelectedRows();
		int max = rows.length;
		// With nothing selected, an info dialog is shown and no confirmation is asked.
		if(max<=0){
			MyUtil.infoDlg(table.getParent(), "対象行が選択されていません","選択なし");
			return;
		}


		int modelRow = 0;
		if(	JOptionPane.showConfirmDialog(table.getParent(),
				"本当に選択行を削除しますか？",
				"削除確認",JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION ){

				// Walks the selected view rows from highest to lowest, so each removal shifts only
				// rows after it and the lower indices still name the same rows; with rows 2 and 5
				// selected, 5 goes first, while removing 2 first would turn the old row 5 into 4.
				for(int i=max-1;i>=0;i--){

					if(rows[i]>=0){

						if(sorter!=null){
							// Converted at the moment of removal, after the previous removals, so
							// the sorter's current mapping is used.
							modelRow = sorter.convertRowIndexToModel(rows[i]);
						}else{
							modelRow = rows[i];
						}

						if(modelRow>=0){
							tableModel.removeRow(modelRow);
						}
					}
				}// end for

		}
	}// end method	
	
	
	/**
	 * 改良型ブラウザ表示
	 */
	public static void browsURLStr(String urlString){

		// Null or blank input, and text not starting with "http", which still admits https, is
		// ignored; URI syntax and browse errors are caught and printed only in debug mode.
		String srcStr = (urlString != null) ? urlString.trim() : null;

		if(srcStr!=null && srcStr.startsWith("http") ){

			try {
				MainFrame.desktop.browse(new URI(srcStr));
			}catch(Exception ex){
				if(MainFrame.DEBUG){    
					ex.printStackTrace();
				}
			}

		}
	}// end method	
	
	/**
	 * そのテーブルの内容をクリアする
	 * 
	 * @param table
	 * @param tableModel
	 */
	public static void clearTable(JTable table ,DefaultTableModel tableModel){

		    int confirm = JOptionPane.showConfirmDialog(table.getParent(),
		            "表のクリア" + "をします" + "か？", "表クリア確認",
		            JOptionPane.OK_CANCEL_OPTION,
		            JOptionPane.QUESTION_MESSAGE);

		    if(confirm == JOptionPane.OK_OPTION){
		    	// Removes all rows in one step once the user confirms.
		    	tableModel.setRowCount(0);
		    }
	
	}// end method

	
	 /**
		 * 共通結果テーブルのダブルクリックを制御
		 * @param evt
		 * @param parentPanel
		 */
		 static void doubleClickCommonTable(MouseEvent evt,SearchResultPanel parentPanel){
		
			Point point = evt.getPoint();
			JTable table = (JTable) evt.getComponent();
		
			CommonResultModel model = (CommonResultModel)table.getModel();
		
		    //ダブルクリックされたセルの列と行のインデックスを取得
		    int col = table.columnAtPoint(point);
		    int row = table.rowAtPoint(point);
		
		    // ソートされたテーブルだとTableModelとは違う座標で指定されるのでモデル座標へ変換を行う。
	    	RowSorter<? extends TableModel> sorter = table.getRowSorter();
		    // The view row is mapped to the model row, and for the value the column is mapped to
		    // the model column too.
		    int modelRow = sorter.convertRowIndexToModel(row);
		    Object value = model.getValueAt(modelRow, table.convertColumnIndexToModel(col)); // TableModelの座標を使う
		
		    // Branches compare the view column's name with the model's column names, so the match
		    // still holds when the user reorders columns.
		    String colName = table.getColumnName(col);
		
		    //URL
		    if(colName.equals(model.getColumnName(CommonResultModel.URL_COL))){
		
		    	try{
		    		String urlStr = (String)value;
		    		// A null or non-String value throws here and is swallowed, so the dialog is
		    		// simply not shown.
		    		if(!urlStr.isEmpty()){
		    			ChoiceURLActionDialog.showDialog(SwingUtilities.getWindowAncestor(table), urlStr);
		    		}	
		    	}catch(Exception e){}
		    	
		    
		    }// 被リンクページを調べる
		   else if(colName.equals(model.getColumnName(CommonResultModel.BL_ALL_COL))){
					
				int confirm = JOptionPane.showConfirmDialog(
					 table,
					"Links(総被リンク)の詳細内容を取得をしますか？" + "\n※取得情報はBL解析結果取得設定チェックに準拠します" ,
					"Links(総被リンク)ページ取得確認",JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
					if(confirm == JOptionPane.OK_OPTION){
						
						try{

							// The clicked cell must parse as an int; -1 skips opening the frame,
							// and a non-integer throws into the catch, which prints only in debug
							// mode.
							int getBLCount = Integer.parseInt(String.valueOf(value));
					
							if(getBLCount != -1){
								// The result is discarded. This only makes a non-integer in the
								// Rank column throw, which skips opening the frame.
								Integer.parseInt(String.valueOf(model.getValueAt(modelRow, CommonResultModel.RANK_COL)));
								String siteURL = ((String)model.getValueAt(modelRow, CommonResultModel.URL_COL)).trim();
								// The link scope passed depends on the column: "internal+external"
								// here, "external" for External Links, "internal" for Internal Links.
								SearchBackLinkFrame.showFrame(SwingUtilities.getWindowAncestor(table),siteURL,getBLCount,"internal+external");		
							}
							
						}catch(Exception e){
							if(MainFrame.DEBUG){
								e.printStackTrace();
							}
						}			
						
					}// end if
					}
					
					
					//被リンク（External Links)ページを調べる
					else if(colName.equals(model.getColumnName(CommonResultModel.BL_COL))){
						
						int confirm = JOptionPane.showConfirmDialog(
								table,
								"External Links(実被リンク)の詳細内容を取得をしますか？" + "\n※取得情報はBL解析結果取得設定チェックに準拠します" ,
								"External Links(実被リンク)ページ取得確認",JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
								if(confirm == JOptionPane.OK_OPTION){
									
									try{
										
										int getBLCount = Integer.parseInt(String.valueOf(value));
												
											if(getBLCount != -1){
									Integer.parseInt(String.valueOf(model.getValueAt(modelRow, CommonResultModel.RANK_COL)));
									String siteURL = ((String)model.getValueAt(modelRow, CommonResultModel.URL_COL)).trim();
									SearchBackLinkFrame.showFrame(SwingUtilities.getWindowAncestor(table),siteURL,getBLCount,"external");		
									}
										
									}catch(Exception e){
										if(MainFrame.DEBUG){
											e.printStackTrace();
										}
									}
							
								}// end if
					} else if(colName.equals(model.getColumnName(CommonResultModel.INNER_LINK_COL))){
						
						int confirm = JOptionPane.showConfirmDialog(
								table,
								"Internal Links(内部リンク)の詳細内容を取得をしますか？" + "\n※取得情報はBL解析結果取得設定チェックに準拠します" ,
								"Internal Links(内部リンク)ページ取得確認",JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
					 if(confirm == JOptionPane.OK_OPTION){
						 
							try{
																							
								int getBLCount = Integer.parseInt(String.valueOf(value));
														
								if(getBLCount != -1){
									Integer.parseInt(String.valueOf(model.getValueAt(modelRow, CommonResultModel.RANK_COL)));
									String siteURL = ((String)model.getValueAt(modelRow, CommonResultModel.URL_COL)).trim();
									SearchBackLinkFrame.showFrame(SwingUtilities.getWindowAncestor(table),siteURL,getBLCount,"internal");		
								}
							
							}catch(Exception e){
								if(MainFrame.DEBUG){
									e.printStackTrace();
								}
							}
							
					 }// end if
					 
					}		
			 else if(colName.equals(model.getColumnName(CommonResultModel.DOMAIN_COL))){

				 	// The trimmed domain is looked up through MainFrame.whois; a null or empty
				 	// answer shows an error dialog instead of the info dialog.
				 	String domainStr = ((String)value).trim();
				 	
				 			
				 			String info = MainFrame.whois.getInfo(domainStr);				 			
							if (info != null && !info.isEmpty()) {								
								DomainInfoDialog.showDialog(SwingUtilities.getWindowAncestor(table), domainStr, info);
							} else {

								MyUtil.errDlg(table, "ドメイン情報の問い合わせに失敗しました", "ドメイン情報取得失敗");

							}
		
			}else if (colName.equals(model.getColumnName(CommonResultModel.INNER_LINK_COL))  || colName.equals(model.getColumnName(CommonResultModel.OUTSIDE_LINK_COL))) {
				// リンク先情報を表示させる
				
				HashMap ht = model.getHt(modelRow);										
				// INNER_LINK_COL is matched by an earlier branch, so this branch runs for the
				// OUTSIDE_LINK_COL column and passes that row's map from model.getHt to the
				// dialog.
				String siteURL = ((String)model.getValueAt(modelRow, CommonResultModel.URL_COL)).trim();

				ToLinkInfoDialog.showDialog(SwingUtilities.getWindowAncestor(table), siteURL, ht);
			}


	}// end method	
	
	
	/**
	 * ToLink情報表のダブルクリックを制御
	 * @param evt
	 */
	 static void doubleClickToLinkTable(MouseEvent evt){
	
		Point point = evt.getPoint();
		JTable table = (JTable) evt.getComponent();
		
		ToLinkModel model = (ToLinkModel)table.getModel();
	
	    //ダブルクリックされたセルの列と行のインデックスを取得 (列はモデルの列)
	    int col = table.convertColumnIndexToModel(table.columnAtPoint(point));
	    int row = table.rowAtPoint(point);
	
	    // ソートされたテーブルだとTableModelとは違う座標で指定されるのでモデル座標へ変換を行う。
    	RowSorter<? extends TableModel> sorter = table.getRowSorter();
	    int modelRow = sorter.convertRowIndexToModel(row);
	    Object value = model.getValueAt(modelRow, col); // TableModelの座標を使う
	
	    //URL
	    if(col == 0 || col == 1 ){
	
	    	try{
	    		String urlStr = (String)value;
	    		// Only non-empty strings starting with "http" open the dialog; a null or
	    		// non-String value throws and is swallowed.
	    		if(!urlStr.isEmpty() && urlStr.startsWith("http")){
	    			ChoiceURLActionDialog.showDialog(SwingUtilities.getWindowAncestor(table), urlStr);
	    		}	
	    	}catch(Exception e){}
		}	
	    
	   
	}// end method
	
}

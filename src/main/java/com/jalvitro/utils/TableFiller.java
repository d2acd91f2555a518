/*
 * Fills a TableLayout with a header row of title cells and, below it, a row of placeholder cells,
 * stopping once the titles no longer fit the screen width. fillTable builds each header cell
 * through createTextCell, which adds the cell's estimated width to usedWidth. It then adds a
 * matching placeholder from createPlaceholderCell. usedWidth is shared state, reset at the start
 * of each fill.
 */
package com.jalvitro.utils;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.GatherInformation;

import java.util.ArrayList;

public class TableFiller {
	private int maxWidth;
	private int maxCellWidth;
	private int rowHeight;
	private Activity activity;
	
	private AndroidUtils commonUtils = new AndroidUtils();
	private float usedWidth = 0;
	
	public TableFiller(Activity activity) {
		this.activity = activity;
		// All widths are in pixels: usable width is the display width less 30 dp, each cell is
		// capped at 80 dp, and rows are 25 dp high.
		this.maxWidth = activity.getWindowManager().getDefaultDisplay().getWidth() - commonUtils.dpToPx(activity, 30);
		this.maxCellWidth = commonUtils.dpToPx(activity, 80);
		this.rowHeight = commonUtils.dpToPx(activity, 25);
	}
	
	/**
	 * 填充表格
	 * @param table 需要填充的table
	 * @param titles 填充的标题
	 */
	public void fillTable(TableLayout table, ArrayList<GatherInformation> titles) {

		if(table == null || titles == null || titles.size() <= 0) {
			return;
		}
		
		// Existing rows are removed so that refilling the same table does not stack rows.
		table.removeAllViews();
		usedWidth = 0;
		
		TableRow row1 = new TableRow(activity);
		row1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
		table.addView(row1);
		
		TableRow stubRow = new TableRow(activity);
		stubRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
		table.addView(stubRow);
		
		for(int i = 0; i < titles.size(); i++) {
			String name = titles.get(i).title;
			View cell = createTextCell(name);
			if(cell == null) {
				usedWidth = 0;
				// The first title that would overflow, and every title after it, is left out. Rows
				// already added stay in the table.
				return;
			}
			row1.addView(cell);
			stubRow.addView(createPlaceholderCell(cell.getWidth(), rowHeight));
		}
	}
	
	/**
	 * 创建文本单元格
	 * @param name 显示的文本
	 * @return 表格的单元格
	 */
	private TextView createTextCell(String name) {
		TextView cell = new TextView(activity);
		cell.setSingleLine(true);
		cell.setMaxWidth(maxCellWidth);
		cell.setEllipsize(TextUtils.TruncateAt.END);
		TableRow.LayoutParams cellParams =new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, rowHeight);
		cellParams.setMargins(1, 0, 0, 1);
		cell.setLayoutParams(cellParams);
		cell.setTextSize(TypedValue.COMPLEX_UNIT_SP ,12);
		cell.setPadding(commonUtils.dpToPx(activity, 12), 0, commonUtils.dpToPx(activity, 12), 0);
		cell.setTextColor(activity.getResources().getColor(R.color.color_949494));
		cell.setBackgroundResource(R.color.color_f6f6f6);
		cell.setGravity(Gravity.CENTER);
		if(name != null) cell.setText(name);
		
		Paint paint = cell.getPaint();
		paint.setTextSize(cell.getTextSize());
		// The estimate adds the 12 dp padding on each side to the measured text and caps the total
		// at maxCellWidth, matching the ellipsized single line. For example, at density 3 on a
		// 1080 px screen, maxWidth is 990 and each cell is at most 240, so four wide titles use
		// 960 and a fifth (1200 total) is dropped.
		float textWidth = paint.measureText((String)cell.getText()) + commonUtils.dpToPx(activity, 24);
		textWidth = (textWidth > maxCellWidth) ? maxCellWidth : textWidth;
		 
		// 如果剩余的距离不足
		usedWidth += textWidth;
		if(usedWidth > maxWidth) {
			return null;
		}
		return cell;
	}
	
	/**
	 * 创建占位的显示单元格
	 * @param width 宽
	 * @param height 高
	 * @return textView
	 */
	private TextView createPlaceholderCell(int width, int height){
		final TextView cell= new TextView(activity);
		// The cell is one pixel smaller than requested, with a 1 px left and bottom margin like
		// the header cells.
		TableRow.LayoutParams cellParams =new TableRow.LayoutParams(width - 1, height - 1);
		cellParams.setMargins(1, 0, 0, 1);
		cell.setLayoutParams(cellParams);
		cell.setTextSize(TypedValue.COMPLEX_UNIT_SP ,12);
		cell.setTextColor(activity.getResources().getColor(R.color.color_949494));
		cell.setBackgroundResource(R.color.white);
		cell.setText("...");
	    ViewTreeObserver observer = cell.getViewTreeObserver();
	    // The listener stays registered and re-applies centre gravity before every draw. Returning
	    // true lets the draw go ahead.
	    observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
					cell.setGravity(Gravity.CENTER);
					return true;
				}
			});
		return cell;
	}
}

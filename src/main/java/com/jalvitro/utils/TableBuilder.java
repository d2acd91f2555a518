/*
 * Adds rows of TextView cells to a TableLayout in two styles: data cells of a fixed width
 * separated by 1-pixel gaps, and header-styled cells that can grow from a minimum width to twice
 * that width. addRow puts a leading cell for recentDate before the named cells, and that cell is
 * blank when recentDate is null. addCenteredRow adds header cells only. Both return without doing
 * anything for a null table or a null or empty names array.
 */
package com.jalvitro.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalvitro.R;

public class TableBuilder {

    private Context context;

    /**
     * 构造函数
     * @param context
     */
    public TableBuilder(Context context) {
        this.context = context;
    }

    /**
     * 表格单个单元格
     * @param cellName 单元格显示的文本
     * @param cellWidth 单元格宽度
     * @return 单元格视图
     */
    private TextView createCell(String cellName, final int cellWidth) {
        final TextView cell = new TextView(context);
        // The width is cellWidth minus 1 and the left margin is 1, so each cell still spans
        // cellWidth pixels across; e.g. 100 gives a 99-pixel cell plus a 1-pixel gap. The bottom
        // margin leaves a similar gap below the cell.
        TableRow.LayoutParams tableParams = new TableRow.LayoutParams(cellWidth - 1, ViewGroup.LayoutParams.MATCH_PARENT);
        tableParams.setMargins(1, 0, 0, 1);
        cell.setLayoutParams(tableParams);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        cell.setTextColor(context.getResources().getColor(R.color.color_636363));
        cell.setBackgroundResource(R.color.white);
        if (cellName != null) {
            cell.setText(cellName);
        }
        // Gravity is set again before every draw; returning true lets the draw proceed, and the
        // listener is never removed, so it runs for the cell's whole life.
        cell.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                cell.setGravity(Gravity.CENTER);
                return true;
            }
        });
        return cell;
    }

    /**
     * header中创建一个单元格
     * @param cell
     * @param width 预设最小宽度
     * @param height 预设最小高度
     * @return
     */
    private TextView createHeaderCell(String cell, int width, int height) {

        final TextView headerCell = new TextView(context);

        headerCell.setLayoutParams(new TableRow.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // The cell can widen with its text from width up to width * 2, and text beyond two lines
        // is cut with an ellipsis at the end.
        headerCell.setMinimumWidth(width);
        headerCell.setMaxWidth(width * 2);
        headerCell.setMinHeight(height);
        headerCell.setMaxLines(2);
        headerCell.setEllipsize(TextUtils.TruncateAt.END);

        headerCell.setPadding(10, 10, 10, 10);
        headerCell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        headerCell.setTextColor(context.getResources().getColor(R.color.white));
        headerCell.setBackgroundResource(R.color.color_23b87e);
        headerCell.setGravity(Gravity.CENTER);

        if (cell != null) {
            headerCell.setText(cell);
        }

        return headerCell;
    }

    /**
     * 创建表格行并添加单元格
     * @param tableLayout
     * @param cellNames
     * @param recentDate
     */
    public void addRow(TableLayout tableLayout, String recentDate, String cellNames[], int cellWidth) {
        if (tableLayout == null || cellNames == null || cellNames.length <= 0) {
            return;
        }

        // 单独创建表格行
        TableRow tr = new TableRow(context);
        tr.setLayoutParams(new TableRow.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        // Each call appends one new row at the bottom of the table.
        tableLayout.addView(tr);
        // 为表格行中添加单元格
        if (recentDate != null) {
            tr.addView(createCell(recentDate, cellWidth));
        } else {
            tr.addView(createCell("", cellWidth));
        }
        for (int i = 0; i < cellNames.length; i++) {
            tr.addView(createCell(cellNames[i], cellWidth));
        }
    }

    /**
     * 创建表格行并添加单元格 ， 可以控制 cell 的宽（width） 和 高（height）
     * @param tableLayout
     * @param cellNames
     * @param width
     * @param height
     */
    public void addCenteredRow(TableLayout tableLayout, String cellNames[], int width, int height) {
        if (tableLayout == null || cellNames == null || cellNames.length <= 0) {
            return;
        }

        // 单独创建表格行
        TableRow tr = new TableRow(context);
        tr.setLayoutParams(new TableRow.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        tr.setGravity(Gravity.CENTER);
        tableLayout.addView(tr);

        for (int i = 0; i < cellNames.length; i++) {
            tr.addView(createHeaderCell(cellNames[i], width, height));
        }
    }
}

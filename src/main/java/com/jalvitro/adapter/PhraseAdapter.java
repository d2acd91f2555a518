/*
 * Lists common phrases and colours the part that matches a search keyword given at construction.
 * getView picks one of four renderings per row, checked in this order: a match on the phrase's
 * firstLetter, an exact match on content, a prefix match on content, or plain text. Coloured rows
 * are built from one or two Text pieces handed to TextSpanHelper.appendTexts. keyword must be
 * non-null whenever a row is drawn, since every branch reads it.
 */
package com.jalvitro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvitro.R;
import com.jalvitro.bean.CommonPhrase;
import com.jalvitro.bean.Text;
import com.jalvitro.utils.TextSpanHelper;

import java.util.ArrayList;
import java.util.Locale;

public class PhraseAdapter extends BaseAdapter {
    private ArrayList<CommonPhrase> phrases;
    private Context context;
    private String keyword;

    public PhraseAdapter(Context context, ArrayList<CommonPhrase> phrases, String keyword) {
        this.context = context;
        this.phrases = phrases;
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        if (phrases != null)
            return phrases.size();

        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (phrases != null)
            return phrases.get(position);

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhraseViewHolder holder;
        if (null == convertView) {

            holder = new PhraseViewHolder();
            convertView = View.inflate(context, R.layout.item_common_phrase, null);
            holder.phraseText = convertView.findViewById(R.id.tv_phrase);
            convertView.setTag(holder);
        } else {
            holder = (PhraseViewHolder) convertView.getTag();
        }
        // Tested first, against the lowercased keyword; the first keyword.length() characters of
        // content are coloured whatever they are. With keyword "AB", firstLetter "abc" and content
        // "wxyz", "wx" is blue and "yz" black. substring requires content to be at least as long
        // as keyword.
        if (phrases.get(position).firstLetter.startsWith(keyword.toLowerCase(Locale.getDefault()))) {
            TextSpanHelper textSpanHelper = new TextSpanHelper();
            Text text1 = new Text();
            text1.content = phrases.get(position).content.substring(0, keyword.length());
            text1.color = "#006de3";
            text1.size = 15;
            Text text2 = new Text();
            text2.content = phrases.get(position).content.substring(keyword.length(), phrases.get(position).content.length());
            text2.color = "#000000";
            text2.size = 15;
            textSpanHelper.appendTexts(holder.phraseText, true, text1, text2);
        } else if (phrases.get(position).content.equals(keyword)) {
            TextSpanHelper textSpanHelper = new TextSpanHelper();
            Text text1 = new Text();
            text1.content = keyword;
            text1.color = "#006de3";
            text1.size = 15;
            textSpanHelper.appendTexts(holder.phraseText, true, text1);
        } else if (phrases.get(position).content.startsWith(keyword)) {
            TextSpanHelper textSpanHelper = new TextSpanHelper();
            Text text1 = new Text();
            text1.content = keyword;
            text1.color = "#006de3";
            text1.size = 15;
            Text text2 = new Text();
            text2.content = phrases.get(position).content.substring(keyword.length(), phrases.get(position).content.length());
            text2.color = "#000000";
            text2.size = 15;
            textSpanHelper.appendTexts(holder.phraseText, true, text1, text2);
        } else {
            // setText replaces any coloured text left on a recycled view.
            holder.phraseText.setText(phrases.get(position).content);
        }

        return convertView;
    }

    public class PhraseViewHolder {
        TextView phraseText;
    }
}

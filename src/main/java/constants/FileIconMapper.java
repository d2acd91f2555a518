package constants;

import com.jalvitro.R;

import java.util.Locale;

/**
 * Picks the icon for a file from its suffix (without the dot), e.g. "docx" gives the Word icon.
 */
public class FileIconMapper {
    public static int getIconRes(String suffix) {
        if (suffix == null) {
            return R.drawable.icon_unknow;
        }
        String s = suffix.toLowerCase(Locale.ROOT);
        if (s.equals("xls") || s.equals("xlsx")) {
            return R.drawable.icon_excel;
        } else if (s.equals("doc") || s.equals("docx")) {
            return R.drawable.icon_word;
        } else if (s.equals("ppt") || s.equals("pptx")) {
            return R.drawable.icon_ppt;
        } else if (s.equals("pdf")) {
            return R.drawable.icon_pdf;
        } else if (s.equals("txt")) {
            return R.drawable.icon_txt;
        } else if (s.equals("zip")) {
            return R.drawable.icon_zip;
        }
        return R.drawable.icon_unknow;
    }
}

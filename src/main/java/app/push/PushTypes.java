/*
 * Holds push-type strings in a source-retained annotation: the compiler drops the annotation but
 * keeps the constants usable.
 */
package app.push;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PushTypes {
    @Retention(RetentionPolicy.SOURCE)
    public @interface PushType {
        String REGISTER = "push_register";
        String TRANSMIT = "push_transmit";
        String NO_SHOW_BY_FOLD = "push_no_show_by_fold";  //折叠后不显示该消息
        String DELETE_BY_FOLD = "push_delete_by_fold";//折叠后删除该消息
    }
}

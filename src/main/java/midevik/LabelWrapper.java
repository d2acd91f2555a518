/*
 * Implements v_2 around a fixed label string: b passes the label and the incoming list to
 * LabelUtils.attachLabel, while a delegates to u_2.a with this instance.
 */
package midevik;

import androidx.camera.core.impl.r1_2;
import androidx.camera.core.u_2;
import androidx.camera.core.v_2;

import java.util.List;

public final class LabelWrapper implements v_2 {
    public final String label;

    public LabelWrapper(String label) {
        this.label = label;
    }

    @Override
    public r1_2 a() {
        return u_2.a(this);
    }

    @Override
    public final List b(List list) {
        return LabelUtils.attachLabel(label, list);
    }
}

// Stand-in for Huawei's com.huawei.hmf.tasks.OnCompleteListener (not served on Maven Central).
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}

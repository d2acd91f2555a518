// Stand-in for Tencent's QQ SDK (com.tencent.tauth.Tencent), which is not served. The app only
// holds a field of this type (BaseApplication.tencentApi) and never sets or calls it.
package com.tencent.tauth;

public class Tencent {
}

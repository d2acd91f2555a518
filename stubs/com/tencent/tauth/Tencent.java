// Stand-in for Tencent's QQ SDK (not served by any registry): a plain stand-in; the app only holds a reference.
package com.tencent.tauth;

public class Tencent {
}

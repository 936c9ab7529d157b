/* Stand-in for the maker's link module (not served): receives a payment's result. */
package com.bravivio.base.link.listener;

public interface OnBravivioPayListener {
    void onPayResult(int code, boolean success);
}

package com.github.gzuliyujiang.oaid;

/**
 * Stand-in for the OAID library's result listener (that library is not served here).
 */
public interface IGetter {

    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}

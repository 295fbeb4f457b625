package com.vansuita.pickimage.listeners;

import com.vansuita.pickimage.bean.PickResult;

/**
 * Stand-in for PickImage's IPickResult: told of the picked image.
 */
public interface IPickResult {
    void onPickResult(PickResult r);
}

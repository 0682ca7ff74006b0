/*
 * Lets a fragment receive a mode code and a Bundle of arguments.
 */
package com.pelmetro.app.listener;

import android.os.Bundle;

/**
 * 对Arguments进行封装的接口
 */
public interface IFragmentArguments {
    public void setIArguments(int mode, Bundle bundle);
}

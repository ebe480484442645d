/*
 * Application subclass with no overrides, so it keeps default platform behaviour.
 */
package com.renneza.gujaratirhymesstories;

import android.app.Application;

public class MyApplication extends Application {

}

package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for cocos2d-x's activity, the engine that hosts the game's GL view. The engine is not
 * rebuilt here: this is a plain Activity.
 */
public abstract class Cocos2dxActivity extends Activity
{
}

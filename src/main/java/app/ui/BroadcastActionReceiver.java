/*
 * Base for broadcast receivers. The constructor creates an empty filter and calls initFilter so a
 * subclass can add its actions. onReceive stores the intent's action and extras before calling
 * onAction.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public abstract class BroadcastActionReceiver extends BroadcastReceiver
{
    private Bundle extras;
    public IntentFilter filter;
    public String action;

    public BroadcastActionReceiver()
    {
        this.filter = (new IntentFilter());
        this.initFilter();
    }

    public abstract void onAction();

    public abstract void initFilter();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        this.action = intent.getAction();
        this.extras = intent.getExtras();
        this.onAction();
    }
}

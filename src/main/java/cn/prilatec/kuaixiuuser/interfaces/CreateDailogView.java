/*
 * Single-method contract that returns a View built for a dialog.
 */
package cn.prilatec.kuaixiuuser.interfaces;

import android.view.View;

public interface CreateDailogView {
    View createDialogView();
}

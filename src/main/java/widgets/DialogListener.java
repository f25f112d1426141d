/*
 * Two callbacks, one per button of a yes/no dialog.
 */
package widgets;

/**
 * Answer of a yes/no dialog. The platform may call it off the render thread.
 */
public interface DialogListener {

    void onConfirm();

    void onCancel();
}

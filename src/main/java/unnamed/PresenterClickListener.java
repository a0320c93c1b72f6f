/*
 * Click listener that ignores the clicked view and passes every click to
 * ActivityHelper.performClickAction with the presenter fixed at creation; instances come only from
 * create, because the constructor is private.
 */
package unnamed;

import android.view.View;

final class PresenterClickListener implements View.OnClickListener {

  private final ClickActionTarget presenter;

  private PresenterClickListener(ClickActionTarget presenter) {
    this.presenter = presenter;
  }

  public static PresenterClickListener create(ClickActionTarget presenter) {
    return new PresenterClickListener(presenter);
  }

  @Override public final void onClick(View view) {
    ActivityHelper.performClickAction(PresenterClickListener.this.presenter);
  }
}

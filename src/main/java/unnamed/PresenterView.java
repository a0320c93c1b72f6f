/*
 * Callbacks a presenter uses to refresh, reset and report results or messages.
 */
package unnamed;

interface PresenterView extends BaseView {
  void refresh();
  void showResult(OperationPresenter.Result result);
  void showMessage(ScreenContext context, String message);
  void reset();
}

/*
 * PresenterView whose methods all do nothing, and whose isActive always returns false, so callers
 * that check it treat this view as inactive.
 */
package unnamed;

final class NoOpCallback implements PresenterView {
    @Override
    public final void showMessage(ScreenContext messageType, String message) {
    }

    @Override
    public final void showResult(OperationPresenter.Result result) {
    }

    @Override
    public final void refresh() {
    }

    @Override
    public final void reset() {
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final void finish() {
    }
}

/*
 * Stand-in for the presenter whose results a PresenterView shows; only the result type is used.
 */
package unnamed;

class OperationPresenter {
    interface Result {
    }
}

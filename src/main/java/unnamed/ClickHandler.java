/*
 * On click, hides and empties the container held through owner.outer, closes its dialog or removes
 * its parent view, then detaches the target and clears it.
 */
package unnamed;

import android.view.View;

class ClickHandler extends BaseClickListener {

	final ClickOwner.OwnerHolder owner;
	
	ClickHandler( ClickOwner.OwnerHolder owner ) {
		super();
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// hide the content and dismiss its container
		owner.outer.container.setVisibility(View.GONE);
		if( owner.outer.dialog != null ) {
			owner.outer.dialog.dismiss();
		} else {
			// With no dialog, it is the container's parent view that gets removed from its own
			// parent.
			if( owner.outer.container.getParent() instanceof View )
				ViewUtils.removeFromParent( (View) owner.outer.container.getParent());
		}
		owner.outer.container.removeAllViews();
		owner.outer.target.detach(null);
		// clear reference
		owner.outer.target = null;
	}

}

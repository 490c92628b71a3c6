/*
 * Holds one PurchaseStatus for a purchase, stored by setState and returned by getState; it stays
 * null until setState is called.
 */
package weltania.stopapp;

import java.util.Date;

public class PurchaseState {
	public PurchaseStatus state;

	public PurchaseStatus getState(){
		return state;
	}

	public void setToken(String orderId) {

	}

	public void setExpireDate(Date parse) {

	}

	public void setPurchaseDate(Date date) {

	}

	public void setState(PurchaseStatus state) {
		this.state = state;
	}

	public void setProductId(String tag) {

	}

	public void setOrderId(String tag) {

	}

}

/*
 * Default spreads listener that solnetia_Init registers: each key it handles is a Google
 * charging command, handed on to solnetia_Google_Charging.Channel_Spreads, since the channel
 * manager loads no channel of its own in this build.
 */
package solnetia.android.pay;

import solnetia.android.callback.solnetia_SpreadsListener;
import solnetia.android.callback.solnetia_Spreads_Handler;
import solnetia.android.channels.Google.solnetia_Google_Charging;

public class solnetia_Base_Spreads implements solnetia_SpreadsListener {
	private final solnetia_Google_Charging mGoogle_Charging = new solnetia_Google_Charging();

	@Override
	public String Channel_Spreads(String... data) {
		return GoogleSpreads(data);
	}

	@solnetia_Spreads_Handler("SkuDetails")
	@solnetia_Spreads_Handler("SubsSkuDetails")
	@solnetia_Spreads_Handler("CheckGooglePromotionCode")
	@solnetia_Spreads_Handler("CheckGooglePointsCode")
	@solnetia_Spreads_Handler("CheckGoogleEapCode")
	@solnetia_Spreads_Handler("CheckGooglePreRegistrationCode")
	@solnetia_Spreads_Handler("ConsumeGooglePreRegistrationCode")
	@solnetia_Spreads_Handler("DownloadObb")
	@solnetia_Spreads_Handler("QueryInventoryPurchase")
	public String GoogleSpreads(String... data) {
		return mGoogle_Charging.Channel_Spreads(data);
	}
}

/*
 * Requests the gift-money product list through APIConnection. On return code 1 it turns each
 * GiftProducts entry into an AmountItem holding a product ID and a unit price, stores the list as
 * JSON under AMOUNT_LIST_CACHE and then calls onSuccess. Any other code shows the server message
 * in an alert. The connection-error code is ignored without a message, and a JSON parsing failure
 * only prints a stack trace. The callback reads the listener field only when it runs, so the
 * listener must be set by then.
 */
package com.t2p.developer.citymart.controller.utils.navigation;

import com.google.gson.Gson;
import com.t2p.developer.citymart.controller.AppInstance;
import com.t2p.developer.citymart.controller.utils.api.APIConnection;
import com.t2p.developer.citymart.model.AmountItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AmountListFetcher {

    /**
     * This listener is optional. It is told only about success and never about a failure.
     */
    public OnDataFetchListener callback;

    public void fetchAmountList()
    {
        APIConnection.GetGiftListForShopCategoryID("all-ShopCode=GIFTMONEY", new APIConnection.CallbackAPI() {
            @Override
            public void callbackAPI(String tag, int returnCode, String message, JSONObject jsonObject) {
                // -50100 signals a connection error
                if(returnCode!=-50100) {
                    try {
                        switch (returnCode) {
                            case 1:
                                List<AmountItem> amountList = new ArrayList<>();
                                JSONArray amountsArray = jsonObject.getJSONArray("GiftProducts");
                                for (int i = 0; i < amountsArray.length(); i++) {
                                    // If any entry lacks a numeric price or a product ID,
                                    // getJSONException is thrown and the whole list is dropped, so
                                    // nothing is cached and onSuccess is not called.
                                    Integer Amount = amountsArray.getJSONObject(i).getInt("ShopProductUnitPrice");
                                    String ProductID = amountsArray.getJSONObject(i).getString("ShopProductID");
                                    amountList.add(new AmountItem(ProductID,Amount));
                                }
                                /* Convert object to json and keep in to configuration */
                                Gson gson=new Gson();
                                String json = gson.toJson(amountList);
                                // This replaces any earlier cache. For example, two products are
                                // stored as a JSON array of two AmountItem objects, which readers
                                // must parse back as a list of AmountItem.
                                AppInstance.getConfiguration().putString("AMOUNT_LIST_CACHE",json);
                                // Without a listener the list is still cached, but no one is told.
                                if(callback!=null)
                                    callback.onSuccess();
                                break;
                            // Every code other than 1 and -50100 ends here: the message is shown
                            // and the cache is left unchanged.
                            default:
                                AppInstance.AlertDialog().showAlert(message);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void setOnDataFetchListener(OnDataFetchListener callback){
        this.callback=callback;
    }

    public interface OnDataFetchListener{
        void onSuccess();
    }

}

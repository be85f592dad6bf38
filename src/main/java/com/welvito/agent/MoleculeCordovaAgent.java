package com.welvito.agent;

import android.app.Activity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Maps Cordova action names onto MoleculeAgent calls and answers each one through callbackContext.
 */
public class MoleculeCordovaAgent extends CordovaPlugin {


       /**
        * args.getString throws JSONException when the index is missing; it propagates to Cordova.
        */
       @Override
       public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
             if("startApplication".equals(action)){
                   String id = args.getString(0);
                   String key = args.getString(1);
                   // An empty id or key is rejected, so the agent is never started with a blank id
                   // or key.
                   if(id.isEmpty() || key.isEmpty()){
                         callbackContext.error("id or key is empty");
                   }else{
                         // Starts through the application of the hosting activity, not the
                         // activity.
                         MoleculeAgent.startApplication(this.cordova.getActivity().getApplication(), id,key);
                         callbackContext.success("agent started");
                   }
                   return true;
             }else if("startActivity".equals(action)){
                   String activityName = args.getString(0);
                   // An empty name is rejected because it would be recorded as the screen name.
                   if(activityName.isEmpty()){
                         callbackContext.error("activityName is empty");
                   }else{
                         MoleculeAgent.startActivity(this.cordova.getActivity(), activityName);
                         callbackContext.success("activity started");
                   }
                   return true;
             }else if("endActivity".equals(action)){
                   String activityName = args.getString(0);
                   if(activityName.isEmpty()){
                         callbackContext.error("activityName is empty");
                   }else{
                         MoleculeAgent.endActivity(activityName);
                         callbackContext.success("activity ended");
                   }
                   return true;
             }else if("setSearchKeyword".equals(action)){
                   String searchWord = args.getString(0);
                   if(searchWord.isEmpty()){
                         callbackContext.error("searchKeyword is empty");
                   }else{
                         MoleculeAgent.setSearchKeyword(this.cordova.getActivity()  ,searchWord);
                         callbackContext.success("keyword set");
                   }
                   return true;
             }else if("setExtendedAttribute".equals(action)){
                   String mudList = args.getString(0);
                   if(mudList.isEmpty()){
                         callbackContext.error("mudList is empty");
                   }else{
                         MoleculeAgent.setExtendedAttribute(mudList);
                         callbackContext.success("mudList set");
                   }
                   return true;
             }else if("setItemList".equals(action)){
                   String itemList = args.getString(0);
                   if(itemList.isEmpty()){
                         callbackContext.error("itemList is empty");
                   }else{
                         MoleculeAgent.setItemList(itemList);
                         callbackContext.success("itemList set");
                   }
                   return true;
             }else if("setCartList".equals(action)){
                   String cartList = args.getString(0);
                   if(cartList.isEmpty()){
                         callbackContext.error("cartList is empty");
                   }else{
                         MoleculeAgent.setCartList(cartList);
                         callbackContext.success("cartList set");
                   }
                   return true;
             }else if("setOrderList".equals(action)){
                   String orderList = args.getString(0);
                   if(orderList.isEmpty()){
                         callbackContext.error("orderList is empty");
                   }else{
                         MoleculeAgent.setOrderList(orderList);
                         callbackContext.success("orderList set");
                   }
                   return true;
             }else if("login".equals(action)){
                   Activity activity = this.cordova.getActivity() ;
                   // login and join take no arguments, so only the activity is checked.
                   if(activity == null){
                         callbackContext.error("activity is empty");
                   }else{
                         MoleculeAgent.login(activity);
                         callbackContext.success("login");
                   }
                   return true;
             }else if("join".equals(action)){
                   Activity activity = this.cordova.getActivity() ;
                   if(activity == null){
                         callbackContext.error("activity is empty");
                   }else{
                         MoleculeAgent.join(activity);
                         callbackContext.success("keyword set");
                   }
                   return true;
             }else if("setEventAttribute".equals(action)){
                   String eventAttribute = args.getString(0);
                   if(eventAttribute.isEmpty()){
                         callbackContext.error("eventAttribute is empty");
                   }else{
                         MoleculeAgent.setEventAttribute(eventAttribute);
                         callbackContext.success("eventAttribute set");
                   }
                   return true;
             }else if("setUserAttribute".equals(action)){
                   String userAttribute = args.getString(0);
                   if(userAttribute.isEmpty()){
                         callbackContext.error("userAttribute is empty");
                   }else{
                         MoleculeAgent.setUserAttribute(userAttribute);
                         callbackContext.success("userAttribute set");
                   }
                   return true;
             }else if("setEventLabel".equals(action)){
                   String userAttrlabelibute = args.getString(0);
                   if(userAttrlabelibute.isEmpty()){
                         callbackContext.error("userAttrlabelibute is empty");
                   }else{
                         MoleculeAgent.setEventLabel(userAttrlabelibute);
                         callbackContext.success("label set");
                   }
                   return true;
             }else if("setEventCategory".equals(action)){
                   String category = args.getString(0);
                   if(category.isEmpty()){
                         callbackContext.error("category is empty");
                   }else{
                         MoleculeAgent.setEventCategory(category);
                         callbackContext.success("category set");
                   }
                   return true;
             }else if("setEvent".equals(action)){
                   // No emptiness checks here; all four arguments must be present by index, and
                   // the value is sent as a string.
                   String category = args.getString(0);
                   String action1 = args.getString(1);
                   String label= args.getString(2);
                   String value= args.getString(3);
                   MoleculeAgent.setEvent(this.cordova.getActivity() ,category,action1, label, value);
                   callbackContext.success("event set");
                   return true;
             }else if("setCustomEndPoint".equals(action)){
                   // The URL is passed as given; an empty string is accepted.
                   MoleculeAgent.setCustomEndPoint(args.getString(0));
                   callbackContext.success("custom end point set");
                   return true;
             }else if("setCustomView".equals(action)){
                   MoleculeAgent.setCustomView(args.getString(0));
                   callbackContext.success("custom view set");
                   return true;
             }else if("setCollectView".equals(action)){
                   // The view name is not checked and may be empty.
                   String custView = args.getString(0);
                   MoleculeAgent.setCollectView(this.cordova.getActivity(),custView);
                   callbackContext.success("collect view set");
                   return true;
             }

          // Reached by any action that did not return earlier; false tells Cordova the action was
          // not handled.
          return false;
       }
}

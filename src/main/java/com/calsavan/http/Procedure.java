/*
 * Lists the requests and events. A constant's name is sent as the proc query value, and its
 * ordinal travels as Message.what.
 */
package com.calsavan.http;

public enum Procedure {
  PROC_LOCATION_UPDATE,
  PROC_LOCATION_ADDRESS,
  PROC_FIRST_LOCATION,
  PROC_GEOCODE_ADDRESS,
  PROC_LOCATION_SEARCH,

  PROC_ORDER_UPDATE,
  
  ie_OrderInsert6,
  ie_GetNowOrders3,
  ie_GetNowOrderstate,
  ie_GetCustomerIDByHP,
  ie_GetNowOrderStateDone2,

  ie_GetAppVersion3,
  ie_OrderCancel,
  ie_OrderUpdate,
  ie_GetCustomerLogin2,
  ie_MobileAuthSMS,
  ie_MobileAuthSMSCheck,
  ie_GetRiderPos,

  EVENT_EXIT,
  EXCEPTION
  
}

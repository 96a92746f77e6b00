// Stand-in for the host's messenger module contract: user lists and real-time messages.
package com.uvc.services;

import com.uvc.data.UserInfoData;

public interface MessengerModuleInterface {
   enum MessageFlags { REALTIMESERVER }

   enum MessageStatus { DEFAULT }

   enum UserInfoType { UVCLIST }

   void sendMessageCmd(int command, int target, MessageFlags flags, MessageStatus status, String subject, String text, Object attachment, int priority, boolean silent);

   UserInfoData[] getUserInfoData(UserInfoType type);

   UserInfoData getUserInfoDataFromCode(int userCode, String notFoundName);
}

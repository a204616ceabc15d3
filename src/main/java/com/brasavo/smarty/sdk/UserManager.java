/*
 * Sends user searches to the server and turns the replies into pages of UserInfo. findUser packs
 * the pattern, page and page size into a user.findUser request, runs it through the Smarty task
 * manager and returns a pending result. When the reply arrives, each entry is converted with
 * UserInfo.createFromSFSObject, bound to this manager's Smarty.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class UserManager {

    private static final Logger logger = LoggerFactory.getLogger(UserManager.class);

    private Smarty smarty;

    public UserManager(Smarty smarty) {
        this.smarty = smarty;
    }

    /**
     * No check is made on page or pageSize here; both go to the server exactly as given.
     */
    public PendingResult<PaginatedResult<UserInfo>> findUser(String pattern, int page, int pageSize) {
        ISFSObject params = new SFSObject();
        params.putUtfString("pattern", pattern);
        params.putInt("page", page);
        params.putInt("pageSize", pageSize);

        Request request = new Request("user.findUser", params);

        RequestTask<PaginatedResult<UserInfo>> t = new RequestTask<PaginatedResult<UserInfo>>(request,
                smarty.getRequestSender(), new RequestTask.ResultConverter<PaginatedResult<UserInfo>>() {
            @Override
            public PaginatedResult<UserInfo> convert(ISFSObject sfsObject) {
                return PaginatedResult.createFromSFSObject(sfsObject, new PaginatedResult.ResultConstructor<UserInfo>() {
                    @Override
                    public UserInfo createFromSFSObject(ISFSObject sfsObject) {
                        return UserInfo.createFromSFSObject(sfsObject, smarty);
                    }
                });
            }
        });

        return smarty.getTaskManager().runTask(t);
    }
}

/*
 * Stand-in for the platform: whether downloads check file permission, as the system parameter
 * row bos_attachmentparam (checkfilepermission) seeded in the store says; off without it.
 */
package kd.bos.mservice.attachment;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;

public class IAttachmentServiceImpl implements IAttachmentService {

    @Override
    public boolean checkFilePermission() {
        List<DynamicObject> params = DataStore.find("bos_attachmentparam", null, null, 1);
        return !params.isEmpty() && params.get(0).getBoolean("checkfilepermission");
    }
}

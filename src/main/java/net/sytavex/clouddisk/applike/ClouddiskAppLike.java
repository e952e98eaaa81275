package net.sytavex.clouddisk.applike;

import com.luojilab.component.componentlib.applicationlike.IApplicationLike;
import com.luojilab.component.componentlib.router.Router;
import com.luojilab.componentservice.clouddisk.CloudDiskService;

import net.sytavex.clouddisk.fragment.CloudDiskClassFragment;

/**
 * The clouddisk module: offers the list of the student's class cloud disks.
 */
public class ClouddiskAppLike implements IApplicationLike {

    @Override
    public void onCreate() {
        CloudDiskService service = CloudDiskClassFragment::new;
        Router.getInstance().addService(CloudDiskService.class.getSimpleName(), service);
    }
}

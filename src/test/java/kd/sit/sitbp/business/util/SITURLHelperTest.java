/*
 * Tests how SITURLHelper turns a file URL into a download URL backed by a new export log row, and
 * how it caches permission parameters in the common distributed cache. The first test seeds a code
 * rule for bos_exportlog and the itc app row before the first call. Each safe URL numbers its log
 * row by that rule and carries the app's id in its permission parameter.
 */
package kd.sit.sitbp.business.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.UrlUtil;
import kd.bos.orm.store.DataStore;
import kd.bos.svc.util.PermissionParam;
import kd.bos.url.UrlService;

class SITURLHelperTest {

    /**
     * The part after path= is URL-encoded; the helper is expected to decode %2F%2F, giving
     * /homedir/1/tmp/a.zip.
     */
    private static final String URL = "https://host/app/customapp/itc/path=%2F%2Fhomedir/1/tmp/a.zip";

    private static DistributeSessionlessCache cache() {
        // The region name is empty; the assertions below read the helper's entries from this
        // region, so it must be the one the helper writes to.
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("", new DistributeCacheHAPolicy(true, true));
    }

    private static List<DynamicObject> exportLogs() {
        // All export log rows ordered by billno, so the first safe URL's row comes first.
        return DataStore.find("bos_exportlog", null, "billno", -1);
    }

    @Test
    void aSafeUrlPointsAtANewExportLogRow() {
        // Prefix EXP, four serial digits and a current serial of 0, so the first log row is
        // numbered EXP0001.
        DataStore.seed("bos_coderule", "bizobject", "bos_exportlog", "prefix", "EXP", "seriallength", 4,
                "currentserial", 0);
        DataStore.seed("bos_devportal_bizapp", "id", "app-itc", "number", "itc");

        String url = SITURLHelper.getSafeUrl("itc", "itc_taxdata", URL);
        // The result points at the platform attachment download with an attachId parameter and
        // ends with &a=t.
        assertTrue(url.startsWith(UrlService.getDomainContextUrl() + "/attachment/download.do?attachId="));
        assertTrue(url.endsWith("&a=t"));
        DynamicObject log = exportLogs().get(0);
        // The log keeps the decoded path from path= onward, without the host or the app prefix.
        assertEquals("path=/homedir/1/tmp/a.zip", log.getString("downloadurl"));
        assertEquals("EXP0001", log.getString("billno"));
        assertEquals("itc_taxdata", log.getString("bizobject"));
        // While checkfilepermission is unset, the attachId resolves through PermissionParam to the
        // app id and the new log row's id.
        Map<String, Object> param = PermissionParam.getPermissionParamList(UrlUtil.getParam(url, "attachId")).get(0);
        assertEquals("app-itc", param.get("appId"));
        assertEquals(log.getLong("id"), ((Number) param.get("pkId")).longValue());

        // With checkfilepermission on, the cache holds the parameters under the attachId, and they
        // point at the second log row.
        DataStore.seed("bos_attachmentparam", "checkfilepermission", Boolean.TRUE);
        String checked = SITURLHelper.getSafeUrl("itc", "itc_taxdata", URL);
        Map<?, ?> cached = JSON.parseObject(cache().get(UrlUtil.getParam(checked, "attachId")));
        assertEquals(exportLogs().get(1).getLong("id"), ((Number) cached.get("pkId")).longValue());

        // This URL reaches exactly 300 characters. It comes back unchanged and adds no log row, so
        // the count stays at two.
        StringBuilder longPath = new StringBuilder("https://host/path=/homedir/");
        while (longPath.length() < 300) {
            longPath.append("x");
        }
        assertEquals(longPath.toString(), SITURLHelper.getSafeUrl("itc", "itc_taxdata", longPath.toString()));
        assertEquals(2, exportLogs().size());
    }

    @Test
    void permissionParametersAreCachedForTheDownload() {
        // convertUrl caches the path with a count of 1 under the customAttachId parameter of the
        // URL it returns.
        String url = SITURLHelper.convertUrl("itc_taxdata", "/homedir/b.xlsx", "perm-1", 0, null);
        Map<?, ?> cached = JSON.parseObject(cache().get(UrlUtil.getParam(url, "customAttachId")));
        assertEquals("/homedir/b.xlsx", cached.get("path"));
        assertEquals(1, cached.get("count"));

        // For a temp file URL, the id query parameter keys the cache entry TempFileCheckId:tmp-1,
        // which holds the entity and the permission item.
        SITURLHelper.cachePermissionParamForTmpFile("https://host/tempfile/download.do?configKey=k&id=tmp-1",
                "itc_taxdata", "perm-2");
        Map<?, ?> tmp = JSON.parseObject(cache().get("TempFileCheckId:tmp-1"));
        assertEquals("itc_taxdata", tmp.get("entityNum"));
        assertEquals("perm-2", tmp.get("permissionItemId"));

        Map<String, Object> attachment = new HashMap<>();
        attachment.put("url", URL);
        // setAttachmentData rewrites url in place to the decoded path and sets previewurl to the
        // string null.
        SITURLHelper.setAttachmentData(attachment);
        assertEquals("/homedir/1/tmp/a.zip", attachment.get("url"));
        assertEquals("null", attachment.get("previewurl"));
    }
}

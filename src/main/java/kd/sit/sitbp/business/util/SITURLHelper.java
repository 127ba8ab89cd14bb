/*
 * Turns file-service download paths into download links served by the attachment endpoint.
 * getSafeUrl normalises a url to its relative path, rewrites it as a path= parameter, records it
 * on a new bos_exportlog row and builds an attachId link from that row's id. The public convertUrl
 * instead caches a permission map and links by customAttachId. getRelativePath and getDownloadPath
 * are string helpers used along that path, and parseUrlParams splits query strings, feeding the
 * temp-file permission cache.
 */
package kd.sit.sitbp.business.util;

import com.google.common.base.Splitter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.UrlUtil;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.svc.util.PermissionParam;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sit.sitbp.business.appnum.AppHelper;
import kd.sit.sitbp.common.util.SITStringUtils;

public class SITURLHelper {

    /**
     * 传入一个可下载url ，返回安全拼装后的url <br/>
     * 例子：https://{area}/{env}/customapp/{number}/path=/homedir/1/tmp/exportResult_201905295400280.zip
     * 转成：https://{area}/{env}/attachment/download.do?attachId=0R-v:3db51c04:-a371c2a:145210:fae84135-d318-4151-b43c-6f19852ad785
     *
     * @param downloadUrl 可下载url
     * @return 安全url；路径超过255时返回原url
     */
    public static  String getSafeUrl(String appNumber,String entityNumber,String downloadUrl) {
        if(SITStringUtils.isEmpty(downloadUrl)){
            return downloadUrl;
        }
        // Example: .../customapp/x/path=/homedir/1/tmp/a.zip becomes /homedir/1/tmp/a.zip here and
        // path=/homedir/1/tmp/a.zip after getDownloadPath, which is the value stored on the log
        // row.
        String relativePath = getRelativePath(downloadUrl);

        relativePath = getDownloadPath(relativePath);
        // Paths over 255 characters fall back to the original url, and no log row is written.
        if (relativePath.length() > 255){
            return downloadUrl;
        }

        DynamicObject dynamicObject = buildExportLogObj(entityNumber,relativePath);
        // The log row must be saved first, because the attachment id is built from its id.
        return convertUrl(appNumber,entityNumber,dynamicObject.getLong("id"));
    }


    private static String convertUrl(String appId, String entityNum,long id) {
        // The appNumber argument arrives here as appId and is resolved to the actual app id before
        // use.
        appId = AppHelper.getAppIdByNumber(appId);
        String attachId = PermissionParam.genAttacId(appId, entityNum, "bos_exportlog", id,"");
        String url = UrlService.getDomainContextUrl() + "/attachment/download.do?attachId=" + attachId;

        boolean checkFilePermission =
                ((IAttachmentService) ServiceFactory.getService(IAttachmentService.class)).checkFilePermission();

        String resUrl = url + "&a=t";
        // When file permission checking is on, the attachId in the url is swapped for the key
        // returned by caching the first permission parameter map; if none is found the plain url
        // is kept. Both paths append &a=t.
        if (checkFilePermission) {
            String attachIdOld = UrlUtil.getParam(url, "attachId");
            List<Map<String, Object>> permissionParamList = PermissionParam.getPermissionParamList(attachIdOld);
            if (!CollectionUtils.isEmpty(permissionParamList)) {
                String attachIdNew = PermissionParam.cachePermissionParam(permissionParamList.get(0));
                resUrl = url.replace(attachIdOld, attachIdNew) + "&a=t";
            }
        }
        return resUrl;
    }


    public static String convertUrl(String entityNum, String path, String permItemId) {
        return convertUrl(entityNum, path, permItemId, 1, null);
    }

    public static String convertUrl(String entityNum, String path, String permItemId, Integer count, Date disableTime) {
        Map<String, Object> permissionParam = new HashMap<>(16);

        permissionParam.put("path", path);
        permissionParam.put("entityNum", entityNum);
        permissionParam.put("permItem", permItemId);
        if (disableTime != null) {
            permissionParam.put("disableTime", disableTime);
        }
        // A null or non-positive count is raised to 1; disableTime is only put into the map when
        // given.
        if (count == null || count < 1) {
            count = 1;
        }
        permissionParam.put("count", count);

        // The url carries only the cache key, so the path, entity and permission item must be in
        // the map before this call.
        String attachId = PermissionParam.cachePermissionParam(permissionParam);
        String url = UrlService.getDomainContextUrl() + "/attachment/download.do?customAttachId=" + attachId;

        return url + "&a=t";
    }



    public static DynamicObject buildExportLogObj(String entityNum, String downloadUrl) {
        DynamicObjectType objType = EntityMetadataCache.getDataEntityType("bos_exportlog");
        DynamicObject obj = (DynamicObject)objType.createInstance();
        ICodeRuleService codeRule = (ICodeRuleService) ServiceFactory.getService(ICodeRuleService.class);
        // The bill number is requested from the code rule service for the still-empty instance,
        // before any field is set.
        String billNo = codeRule.getNumber("bos_exportlog", obj, null);
        obj.set("bizobject", entityNum);
        obj.set("billstatus","C");
        obj.set("exportstatus", "0");
        obj.set("createtime", TimeServiceHelper.now());
        obj.set("creator", RequestContext.get().getCurrUserId());
        obj.set("expttype","");
        obj.set("billno", billNo);
        // The id is assigned explicitly so the caller can read it right after saveOne.
        obj.set("id", DBServiceHelper.genGlobalLongId());
        obj.set("downloadurl",downloadUrl);
        HRBaseServiceHelper logHelper = new HRBaseServiceHelper("bos_exportlog");
        logHelper.saveOne(obj);

        return obj;
    }


    /**
     * 将附件数据中的url和previewurl转成文件服务的相对地址
     * @param attachmentData 附件数据
     */
    public static void setAttachmentData(Map<String, Object> attachmentData) {
        // String.valueOf turns a missing key into the text null, which getRelativePath then
        // decodes and stores back.
        String url = String.valueOf(attachmentData.get("url"));
        String previewUrl = String.valueOf(attachmentData.get("previewurl"));
        attachmentData.put("url", getRelativePath(url));
        attachmentData.put("previewurl", getRelativePath(previewUrl));
    }


    /**
     * 把含path=的url转成文件服务接口的endpoint格式
     * https://{area}/{env}/customapp/{number}/path=/homedir/1/tmp/exportResult_201905295400280.zip
     *转成 ：
     * /homedir/1/tmp/exportResult_201905295400280.zip
     * @param url 下载地址
     * @return 相对路径；不含path=时返回解码后的url
     */
    public  static String getRelativePath(String url) {
        if(SITStringUtils.isEmpty(url)){
            return url;
        }
        try {
            // The whole url is decoded first, so percent-encoded path= markers are found too.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new KDBizException(e.getMessage());
        }

        if (url.contains("path=")) {
            // Everything before the first path= is dropped, then the marker itself; repeated
            // leading slashes collapse to one, so .../path=//homedir/a gives /homedir/a.
            url = url.substring(url.indexOf("path="));
            if (url.startsWith("path=")) {
                url = url.replaceFirst("path=", "");
            }
            // url 开头为// 时，转成/
            while (url.startsWith("//")) {
                url = url.substring(1);
            }
        }
        return url;
    }


    /**
     * 把相对路径转成 path=/xxx 的形式
     * @param path 相对路径
     * @return 带path=前缀的路径
     */
    public static  String getDownloadPath(String path){
        if(HRStringUtils.isEmpty(path)){
            return path;
        }
        String pathParam = "path=";

        // Only one leading slash is removed before a slash is re-added, so /homedir/a and
        // homedir/a both give path=/homedir/a.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        return pathParam + "/" + path;
    }


    /**
     * 按临时文件id缓存实体编码和权限项
     * @param path 临时文件地址
     * @param entityNum 实体编码
     * @param permItemId 权限项id
     */
    public static void cachePermissionParamForTmpFile(String path, String entityNum, String permItemId){
        // The id query parameter names the temp file; if it is absent the cache key ends in null.
        String id = parseUrlParams(path).get("id");
        String checkId = "TempFileCheckId:" + id;

        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("", new DistributeCacheHAPolicy (true, true));
        Map<String, Object> refEntityMap = new HashMap<>();
        refEntityMap.put("entityNum", entityNum);
        refEntityMap.put("permissionItemId", permItemId);
        String value = SerializationUtils.toJsonString(refEntityMap);
        // Stores a JSON map of entityNum and permissionItemId under TempFileCheckId:<id> in the
        // distributed sessionless cache, replacing any earlier value for the same file.
        cache.put(checkId, value);
    }

    /**
     * 将请求路径中的参数拆解成map
     *
     * @param url 文件下载地址
     * @return 参数map
     */
    public static Map<String, String> parseUrlParams(String url) {
        if (HRStringUtils.isEmpty(url)) {
            return Collections.emptyMap();
        }
        String params;
        try {
            params = URLDecoder.decode(url, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        // Only the text after the first ? is parsed; without ? the whole decoded string is treated
        // as the query.
        if (params.contains("?")) {
            params = params.substring(params.indexOf('?') + 1);
        }

        // Decoding happens before splitting, so an encoded & or = inside a value becomes a
        // separator; Guava's map splitter throws IllegalArgumentException on an entry without = or
        // on a repeated key, and returns an unmodifiable map.
        return Splitter.on("&").withKeyValueSeparator("=").split(params);
    }
}

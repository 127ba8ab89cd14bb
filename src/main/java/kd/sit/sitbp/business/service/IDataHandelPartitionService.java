/*
 * Reads a large entity in batches ordered by ascending id and hands each batch to a
 * caller-supplied callback. Each query asks for rows with an id above the last id seen, capped at
 * a batch size taken from the shared extension map, and copies them into an in-memory data set.
 * The same extension map goes to the callback on every batch, so the callback can change the batch
 * size or set the stop flag for the next pass. The loop ends on an empty batch or the stop flag,
 * and any failure is logged and rethrown as a KDBizException.
 */
package kd.sit.sitbp.business.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * <p>
 * 大数据分批次处理工具
 * </p>
 */
public interface IDataHandelPartitionService {

    Log log = LogFactory.getLog(IDataHandelPartitionService.class);
    /**
     * 默认每批查询条数
     */
    int DEFAULT_TOP_SIZE = 100000;
    /**
     * Key in extMap for the batch size; its value must be an Integer, and zero, negative or absent
     * falls back to DEFAULT_TOP_SIZE.
     */
    String CUSTOM_BATCH_SIZE = "customBatchSize";

    /**
     * 用于控制业务端停止后续操作
     */
    String END_NEXT = "end_next";


    /**
     * Called once per non-empty batch. The data set it receives is closed as soon as operate
     * returns, so it must not be kept.
     */
    @FunctionalInterface
    interface IHandleBizData {
        /**
         * 处理业务
         *
         * @param dataSet   待处理的数据集
         * @param size      处理条数
         * @param extHandel 扩展存储区域
         */
        void operate(DataSet dataSet, int size, Map<String, Object> extHandel);
    }


    /**
     * 方法描述: 根据输入条件，分批查出数据，并进行业务处理。
     * 通过extMap传入变量值customBatchSize=[自定义查询批次大小]，可以不传，框架有默认值
     * 大数据分页查询处理方案，按id升序，每次都查询固定条数，业务处理完成后再次查询后续未处理完成的数据再进行分批处理
     *
     * @param inSelectFields 查询字段,多个，逗号隔开，如果包含前缀，必须是全路径，如"status,employee.id,person.id"
     * @param inFilter       查询条件，如果包含前缀，必须是全路径，如filter_in.and("employee.number", "=", "1005")
     * @param entityNumber   实体编码
     * @param extMap         扩展参数，可用于查询过程中上下文传入参数，载体
     * @param handleBizData  定义如果处理当前查询出的数据
     * @throws KDBizException 查询或业务处理出错时抛出
     */
    public static void queryBigDataAndHandelBiz(String entityNumber, QFilter inFilter, String inSelectFields,
        Map<String, Object> extMap, IHandleBizData handleBizData) throws KDBizException {
        if (inSelectFields == null || inSelectFields.trim().length() == 0) {
            return;
        }

        if (null == extMap) {
            extMap = new HashMap<String, Object>(4);
        }
        String[] fieldArr = inSelectFields.split(",");
        // Collecting into a set drops duplicate field names, and the joined order is not kept.
        Set<String> fields = Arrays.stream(fieldArr).filter(HRStringUtils::isNotEmpty).map(String::trim).collect(Collectors.toSet());
        if (fields.isEmpty()) {
            return;
        }
        // 添加一个字段，用于条件过滤,按id排序，方便分批处理的时候过滤后续数据
        fields.add("id");
        // 重新拼接
        String selectFields = String.join(",", fields);
        // 初始id必须为0   后续才能按ID范围查询到指定的数据
        Long pkId = 0L;
        QFilter sqlQFilter = new QFilter("id", ">", pkId);
        sqlQFilter.and(inFilter);

        try {
            while (true) {
                //记录当前查询条数
                int size = 0;
                //记录处理后的数据
                DataSetBuilder dataSetBuilder = null;
                // Read again on every pass so a callback can change the batch size between
                // batches. A value that is not an Integer makes the cast throw, and that surfaces
                // as a KDBizException.
                int topSize = (int) extMap.getOrDefault(CUSTOM_BATCH_SIZE, 0);
                if (topSize <= 0) {
                    topSize = DEFAULT_TOP_SIZE;
                }
                //重新定义
                sqlQFilter = new QFilter("id", ">", pkId);
                sqlQFilter.and(inFilter);
                // Keyset paging: with the default 100000 and 250000 matching rows, pkId moves 0 →
                // id of row 100000 → id of row 200000 → last id. A fourth query then returns
                // nothing and the loop ends.
                try (DataSet dataSet = getDbConnection(entityNumber, selectFields, sqlQFilter, topSize)) {
                    RowMeta rowMeta = dataSet.getRowMeta();
                    //数据集构造器
                    dataSetBuilder = Algo.create(IDataHandelPartitionService.class.getName() + entityNumber + ".query").createDataSetBuilder(rowMeta);
                    while (dataSet.hasNext()) {
                        Row row = dataSet.next();
                        //记录最后一条的主键Id
                        pkId = row.getLong("id");
                        dataSetBuilder.append(row);
                        //控制循环变量
                        size++;
                    }
                }
                //无数据，结束处理
                if (0 == size || dataSetBuilder == null) {
                    break;
                }
                try (DataSet innerDataSet = dataSetBuilder.build()) {
                    handleBizData.operate(innerDataSet, size, extMap);
                }

                // Checked after the callback so that the batch in which the flag is set is still
                // fully handled.
                if (Boolean.TRUE.equals(extMap.get(END_NEXT))) {
                    log.info("IDataHandelPartitionService.queryBigDataAndHandelBiz, end next operate.");
                    break;
                }
                //重置
                sqlQFilter = new QFilter("id", ">", pkId);
                sqlQFilter.and(inFilter);
            }

        } catch (Throwable e) {
            log.error("IDataHandelPartitionService.queryBigDataAndHandelBiz error: ", e);
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }
    }

    /**
     * The "id asc" order together with the topSize limit is what the paging in
     * queryBigDataAndHandelBiz depends on.
     */
    static DataSet getDbConnection(String entityNumber, String tarMapField, QFilter sqlQFilter, int topSize) {
        return HRBaseServiceHelper.create(entityNumber).queryDataSet(IDataHandelPartitionService.class.getName() + "." + entityNumber, tarMapField, sqlQFilter.toArray(), "id asc", topSize);
    }
}

/*
 * Holds a standard, identified by a version id and a base id, as lists nested three levels deep.
 * The first level is per insurance type, the second per dimension row, and the third holds each
 * row's item values and dimension values. All lists start empty and are exposed directly, so
 * callers build the structure by adding to them in place. Only stdDimIds can be replaced as a
 * whole.
 */
package kd.sdk.sit.sitbp.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 社保标准：按险种分组的维度行（维度值与项目值）
 */
public class StdResultInfoDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private long stdVId;

    private long stdBoId;

    private final List<StdInsurTypeResultInfoDTO> stdInsurTypeResultInfoDTOS = new ArrayList<>(4);

    public long getStdVId() {
        return stdVId;
    }

    public void setStdVId(long stdVId) {
        this.stdVId = stdVId;
    }

    public long getStdBoId() {
        return stdBoId;
    }

    public void setStdBoId(long stdBoId) {
        this.stdBoId = stdBoId;
    }

    public List<StdInsurTypeResultInfoDTO> getStdInsurTypeResultInfoDTOS() {
        return stdInsurTypeResultInfoDTOS;
    }

    /**
     * 险种：维度行及其用到的全部维度
     */
    public static class StdInsurTypeResultInfoDTO implements Serializable {

        private static final long serialVersionUID = 1L;

        private long insurTypeId;

        private final List<StdDimRsInfo> stdDimRsInfos = new ArrayList<>(4);

        /**
         * Lists the dimension ids this insurance type uses. Unlike the other lists it is not
         * final: its setter swaps the whole list and keeps a null if one is passed.
         */
        private List<Long> stdDimIds = new ArrayList<>(4);

        public long getInsurTypeId() {
            return insurTypeId;
        }

        public void setInsurTypeId(long insurTypeId) {
            this.insurTypeId = insurTypeId;
        }

        public List<StdDimRsInfo> getStdDimRsInfos() {
            return stdDimRsInfos;
        }

        public List<Long> getStdDimIds() {
            return stdDimIds;
        }

        public void setStdDimIds(List<Long> stdDimIds) {
            this.stdDimIds = stdDimIds;
        }
    }

    /**
     * 维度行：项目值与维度值
     */
    public static class StdDimRsInfo implements Serializable {

        private static final long serialVersionUID = 1L;

        private final List<StdInsuranceItemDTO> stdInsuranceItemDTOs = new ArrayList<>(4);

        private final List<StdDimDTO> stdDimDTOs = new ArrayList<>(4);

        public List<StdInsuranceItemDTO> getStdInsuranceItemDTOs() {
            return stdInsuranceItemDTOs;
        }

        public List<StdDimDTO> getStdDimDTOs() {
            return stdDimDTOs;
        }
    }
}

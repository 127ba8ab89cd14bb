/*
 * Stand-in for the platform: a function of the formula engine, made from an hrcs_function row
 * (id, name, funcexp and the import codes of its importentry).
 */
package kd.hr.hbp.business.service.formula.cal.vo;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class FunctionVO {

    private Long id;

    private String name;

    private String funcExp;

    private List<String> importCodes;

    public static FunctionVO getFunctionVO(DynamicObject function) {
        FunctionVO functionVO = new FunctionVO();
        functionVO.id = function.getLong("id");
        functionVO.name = function.getString("name");
        functionVO.funcExp = function.getString("funcexp");
        functionVO.importCodes = function.getDynamicObjectCollection("importentry").stream()
                .map(row -> row.getString("importcode")).collect(Collectors.toList());
        return functionVO;
    }

    public List<String> getImportCodes() {
        return importCodes;
    }
}

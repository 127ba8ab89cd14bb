/*
 * Stand-in for the platform: the operation service. It creates the plug-ins that the entity's
 * metadata binds to the operation, collects the validators they add, runs them on the data with
 * the operation's option, and saves every data entity that no validator refused, unless a plug-in
 * cancels before the write.
 */
package kd.bos.service.operation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.store.DataStore;

/**
 * Only onAddValidators and beforeExecuteOperationTransaction reach the plug-ins in this stub. The
 * platform also raises its later operation events around the write, such as
 * beginOperationTransaction, endOperationTransaction and afterExecuteOperationTransaction, which
 * no plug-in sees here.
 */
public class OperationServiceImpl {

    /** Runs the operation on data entities of one entity, named by their type. */
    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] dataEntities,
                                                OperateOption option) {
        String entityNumber = dataEntities == null || dataEntities.length == 0 ? null
                : dataEntities[0].getDynamicObjectType().getName();
        return invokeOperation(operationKey, entityNumber, dataEntities, option);
    }

    public OperationResult invokeOperation(String operationKey, String entityNumber, DynamicObject[] dataEntities,
                                           OperateOption option) {
        OperationResult result = new OperationResult();
        if (dataEntities == null || dataEntities.length == 0) {
            return result;
        }
        OperateOption operateOption = option == null ? OperateOption.create() : option;
        ExtendedDataEntity[] extDataEntities = new ExtendedDataEntity[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            extDataEntities[i] = new ExtendedDataEntity(dataEntities[i], i);
        }
        Set<Integer> refused = new HashSet<>();
        List<AbstractOperationServicePlugIn> plugIns = plugIns(operationKey, entityNumber, operateOption);
        for (AbstractValidator validator : addValidators(plugIns)) {
            validator.setEntityKey(entityNumber);
            validator.setOperateKey(operationKey);
            validator.setOption(operateOption);
            validator.setDataEntities(extDataEntities);
            validator.validate();
            for (OperateErrorInfo errorInfo : validator.getErrorInfos()) {
                result.getAllErrorOrValidateInfo().add(errorInfo);
                refused.add(errorInfo.getDataEntityIndex());
            }
        }
        result.setSuccess(refused.isEmpty());
        if (cancelled(plugIns, dataEntities)) {
            return result;
        }
        for (ExtendedDataEntity dataEntity : extDataEntities) {
            if (!refused.contains(dataEntity.getDataEntityIndex())) {
                // Each data entity is saved by a separate store call here, with no operation
                // transaction around the batch as the platform uses.
                DataStore.save(dataEntity.getDataEntity());
                result.getSuccessPkIds().add(dataEntity.getBillPkId());
            }
        }
        return result;
    }

    private static List<AbstractOperationServicePlugIn> plugIns(String operationKey, String entityNumber,
                                                                OperateOption option) {
        List<AbstractOperationServicePlugIn> plugIns = new ArrayList<>();
        for (Class<? extends AbstractOperationServicePlugIn> plugInClass : EntityMetadataCache
                .getDataEntityType(entityNumber).getOperationPlugIns(operationKey)) {
            AbstractOperationServicePlugIn plugIn = newPlugIn(plugInClass);
            plugIn.setOption(option);
            plugIns.add(plugIn);
        }
        return plugIns;
    }

    private static boolean cancelled(List<AbstractOperationServicePlugIn> plugIns, DynamicObject[] dataEntities) {
        BeforeOperationArgs args = new BeforeOperationArgs(dataEntities);
        plugIns.forEach(plugIn -> plugIn.beforeExecuteOperationTransaction(args));
        return args.isCancel();
    }

    private static List<AbstractValidator> addValidators(List<AbstractOperationServicePlugIn> plugIns) {
        List<AbstractValidator> validators = new ArrayList<>();
        for (AbstractOperationServicePlugIn plugIn : plugIns) {
            AddValidatorsEventArgs args = new AddValidatorsEventArgs();
            plugIn.onAddValidators(args);
            validators.addAll(args.getValidators());
        }
        return validators;
    }

    private static AbstractOperationServicePlugIn newPlugIn(Class<? extends AbstractOperationServicePlugIn> plugInClass) {
        try {
            return plugInClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create operation plug-in " + plugInClass.getName(), e);
        }
    }
}

/*
 * Builds a WorkbookInfo for exporting list controls: each entry of the "sheetInfos" parameter
 * becomes one sheet whose multi-row header is laid out from the list's visible columns and column
 * groups. For every sheet, generate stores that sheet's ignore list and the user's saved column
 * settings in GlobalParam, and ignoreField reads them back while columns are walked. Top-level
 * columns are placed left to right, and group children are placed by iterateChildItems, which
 * widens each ancestor through setItemColumnSpan. fixRowSpan then stretches leaf cells down to the
 * deepest header row and fixes where the body starts.
 */
package kd.sit.sitbp.business.helper.excel.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.list.AbstractListColumn;
import kd.bos.list.BillList;
import kd.bos.list.ComboListColumn;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumnGroup;
import kd.bos.list.ListGridView;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.sit.sitbp.common.util.GlobalParam;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

import org.apache.commons.collections.MapUtils;

/**
 * 工作簿信息生成器.
 *
 */
public class WorkbookMultiHeadBillList implements WorkbookInfoGenerator {

	/**
	 * 工作簿信息生成器(要导出的列表控件).
	 */
	@SuppressWarnings("unchecked")
	@Override
	public WorkbookInfo generate(Map<String, Object> param) {

		// Sheet name maps to the BillList to export; with no sheets there is nothing to build, so
		// the caller gets null instead of an empty workbook.
		Map<String, BillList> sheetInfos = (Map<String, BillList>) param.get("sheetInfos");
		if (MapUtils.isEmpty(sheetInfos)) {
			return null;
		}

		// Per-sheet lists of field keys to skip; when absent, an empty map lets every lookup below
		// fall back to an empty list.
		Map<String, List<String>> ignoreFields = (Map<String, List<String>>) param.get("ignoreFields");
		if (ignoreFields == null) {
			ignoreFields = new HashMap<>(0);
		}

		WorkbookInfo workbookInfo = new WorkbookInfo();

		String fileName = MapUtils.getString(param, "fileName");
		workbookInfo.setFileName(fileName);

		List<SheetInfo> sheetInfoList = new ArrayList<>(sheetInfos.size());

		//具体的每个页签
		for (Map.Entry<String, BillList> entry : sheetInfos.entrySet()) {

			//每个页签处理之前，将临时参数移除
			GlobalParam.remove("ignoreField");
			// Both keys are cleared before each sheet so ignoreField never sees the previous
			// sheet's ignore list or column settings.
			GlobalParam.remove("mapMap");

			SheetInfo sheetInfo = new SheetInfo();
			sheetInfoList.add(sheetInfo);
			//页签名称
			sheetInfo.setName(entry.getKey());
			sheetInfo.setDataKey(entry.getKey());
			//忽略的字段
			List<String> ignoreField = ignoreFields.get(entry.getKey());
			// An empty list keeps ignoreField's contains() call valid for sheets with no entry.
			if (ignoreField == null) {
				ignoreField = Collections.emptyList();
			}
			//存入全局参数
			GlobalParam.set("ignoreField", ignoreField);
			//列表控件
			BillList billList = entry.getValue();
			// The current user's saved list setting for this form is parsed as a JSON list of
			// column maps and re-keyed by "listFieldKey", so ignoreField can check each column's
			// saved "visible" value directly.
			String setting = UserConfigServiceHelper.getSetting(RequestContext.get().getCurrUserId(),
					billList.getBillFormId());
			Map<String, Map<String, Object>> mapMap;
			if (!StringUtils.isEmpty(setting)) {
				List<?> columnsConfig = SerializationUtils.fromJsonStringToList(setting, Map.class);
				mapMap = new HashMap<>(columnsConfig.size());
				for (Object col : columnsConfig) {
					Map<String, Object> map = (Map<String, Object>) col;
					mapMap.put(BaseDataConverter.toString(map.get("listFieldKey")), map);
				}
			} else {
				mapMap = new HashMap<>(0);
			}
			GlobalParam.set("mapMap", mapMap);

			List<Control> items = billList.getItems();
			List<ListItemElement> allListItemElements = new ArrayList<>(10);
			// Every top-level cell starts on header row 0 with a 1x1 span; group spans grow as
			// children are added, and leaf row spans are corrected afterwards by fixRowSpan.
			int row = 0;
			int columnSpan = 1;
			int rowSpan = 1;
			for (Control item : items) {
				if (item instanceof ListGridView) {
					// The column list comes from the BillList itself, not from this grid item.
					List<Control> parentItems = getAllColumns(billList);
					for (Control parentItem : parentItems) {
						if (!(parentItem instanceof ListColumnGroup)) {
							boolean ignore = ignoreField(parentItem);
							if (ignore) {
								continue;
							}
							// The next top-level cell starts after all root cells already placed,
							// summing their final spans; e.g. a plain column (span 1) followed by
							// a group of three leaves (span 3) puts the next column at 4. Group
							// spans are already final here because each group's children are
							// walked before the loop moves on.
							int tempCol = 0;
							for (ListItemElement listItemElement : allListItemElements) {
								if (listItemElement.getParentListItemElement() == null) {
									tempCol = listItemElement.getHeadCellInfo().getColSpan() + tempCol;
								}
							}

							ListItemElement listItemElement = new ListItemElement(parentItem);
							allListItemElements.add(listItemElement);

							HeadCellInfo headCellInfo = new HeadCellInfo();
							String localeValue = ((AbstractListColumn) parentItem).getCaption().getLocaleValue();
							String listFieldKey = ((AbstractListColumn) parentItem).getListFieldKey();
							headCellInfo.setDefaultDesc(localeValue);
							headCellInfo.setColNum(tempCol);
							headCellInfo.setValueProp(listFieldKey);
							headCellInfo.setRowNum(row);
							headCellInfo.setColSpan(columnSpan);
							headCellInfo.setRowSpan(rowSpan);
							listItemElement.setHeadCellInfo(headCellInfo);
							continue;
						}
						boolean ignore = ignoreField(parentItem);
						if (ignore) {
							continue;
						}
						// A visible column group gets its own header cell, and its children are
						// laid out beneath it.
						List<Control> childItems = ((ListColumnGroup) parentItem).getItems();
						int tempCol = 0;
						for (ListItemElement listItemElement : allListItemElements) {
							if (listItemElement.getParentListItemElement() == null) {
								tempCol = listItemElement.getHeadCellInfo().getColSpan() + tempCol;
							}
						}

						ListItemElement parentListItemElement = new ListItemElement(parentItem);
						allListItemElements.add(parentListItemElement);

						HeadCellInfo headCellInfo = new HeadCellInfo();
						String localeValue = ((ListColumnGroup) parentItem).getName().getLocaleValue();
						headCellInfo.setDefaultDesc(localeValue);
						headCellInfo.setColNum(tempCol);
						headCellInfo.setRowNum(row);
						headCellInfo.setColSpan(columnSpan);
						headCellInfo.setRowSpan(rowSpan);
						parentListItemElement.setHeadCellInfo(headCellInfo);
						// Each child is placed one row below this group, and its addition widens
						// the group's colSpan.
						for (Control childItem : childItems) {
							iterateChildItems(childItem, parentListItemElement, allListItemElements);
						}
					}
				}
			}

			// Must run after every element is linked to its parent, because depth is measured by
			// walking parent links.
			int maxDeep = fixRowSpan(allListItemElements);

			// Header rows occupy indices 0 to maxDeep, so data begins directly below; with one
			// level of groups, maxDeep is 1 and the body starts at row 2.
			sheetInfo.setBodyRow(maxDeep + 1);

			HeadCellBar headCellBar = new HeadCellBar();
			sheetInfo.setHeadCellBar(headCellBar);
			// Cells are handed over in creation order, which is a depth-first walk of the header
			// tree.
			for (ListItemElement listItemElement : allListItemElements) {
				HeadCellInfo headCellInfo = listItemElement.getHeadCellInfo();
				headCellBar.addHeadCellInfos(headCellInfo);
			}

		}
		workbookInfo.setSheetInfoList(sheetInfoList);
		workbookInfo.ready();
		return workbookInfo;
	}

	/**
	 * 获取所有显示的列定义,用于计算合并行列.
	 *
	 * @param billList 列表控件
	 * @return 所有列
	 */
	private List<Control> getAllColumns(BillList billList) {
		// Combo columns inside a group are replaced by their group, keyed by the group's field
		// key. The LinkedHashMap keeps one entry per key, positioned where the key first appeared,
		// so a group with several combo children is listed once at its first child's place.
		List<IListColumn> allColumn = billList.getShowListColumns();
		Map<String, Object> linkMap = new LinkedHashMap<>(allColumn.size());
		List<Control> allItems = new ArrayList<>(allColumn.size());
		for (IListColumn subCol : allColumn) {
			if (subCol instanceof ComboListColumn && subCol.getParent() != null) {
				ComboListColumn childCol = (ComboListColumn) subCol;
				if (childCol.getParent() instanceof ListColumnGroup) {
					String key = ((ListColumnGroup) childCol.getParent()).getListFieldKey();
					linkMap.put(key, childCol.getParent());
				} else {
					String key = subCol.getListFieldKey();
					linkMap.put(key, subCol);
				}
			} else {
				String key = subCol.getListFieldKey();
				linkMap.put(key, subCol);
			}
		}
		for (Map.Entry<String, Object> sub : linkMap.entrySet()) {
			allItems.add((Control) sub.getValue());
		}
		return allItems;
	}

	/**
	 * Depth counts ancestors, so a top-level cell is 0. Only leaf cells get their row span
	 * changed; e.g. with maxDeep 2, a top-level column spans 3 rows and a column inside one group
	 * spans 2, so every leaf reaches the last header row. Group cells keep row span 1.
	 */
	private int fixRowSpan(List<ListItemElement> allListItemElements) {
		for (ListItemElement listItemElement : allListItemElements) {
			int nodeDepth = getNodeDepth(listItemElement, 0);
			listItemElement.setDeep(nodeDepth);
		}
		int maxDeep = 0;
		for (ListItemElement listItemElement : allListItemElements) {
			maxDeep = Math.max(listItemElement.getDeep(), maxDeep);
		}
		for (ListItemElement listItemElement : allListItemElements) {
			if (!(listItemElement.getControl() instanceof ListColumnGroup)) {
				listItemElement.getHeadCellInfo().setRowSpan((maxDeep - listItemElement.getDeep() + 1));
			}
		}
		return maxDeep;

	}

	/**
	 * Each step up a parent link adds one, ending at a root.
	 */
	private int getNodeDepth(ListItemElement listItemElement, int deep) {
		if (listItemElement.getParentListItemElement() == null) {
			return deep;
		}
		deep++;
		return getNodeDepth(listItemElement.getParentListItemElement(), deep);
	}

	/**
	 * Hidden or ignored children are skipped entirely, and so is the whole subtree of an ignored
	 * group.
	 */
	private void iterateChildItems(Control childItem, ListItemElement parentListItemElement,
								   List<ListItemElement> allListItemElements) {
		if (ignoreField(childItem)) {
			return;
		}
		if (!(childItem instanceof ListColumnGroup)) {
			ListItemElement listItemElement = new ListItemElement(childItem);
			allListItemElements.add(listItemElement);

			HeadCellInfo headCellInfo = new HeadCellInfo();
			String localeValue = ((AbstractListColumn) childItem).getCaption().getLocaleValue();
			headCellInfo.setDefaultDesc(localeValue);
			String listFieldKey = ((AbstractListColumn) childItem).getListFieldKey();
			headCellInfo.setValueProp(listFieldKey);
			// The first child starts at the parent's column. Each later child starts at the
			// parent's column plus its current span, which matches the columns already taken as
			// long as each added child widens the parent by one; e.g. a group at column 0 with
			// leaves A, B, C puts them at 0, 1 and 2.
			if (CollectionUtils.isEmpty(parentListItemElement.getChildListItemElements())) {
				headCellInfo.setColNum(parentListItemElement.getHeadCellInfo().getColNum());
			} else {
				headCellInfo
						.setColNum(parentListItemElement.getHeadCellInfo().getColNum()
								+ parentListItemElement.getHeadCellInfo().getColSpan()
						);
			}
			headCellInfo.setRowNum(parentListItemElement.getHeadCellInfo().getRowNum() + 1);
			headCellInfo.setColSpan(1);
			headCellInfo.setRowSpan(1);
			listItemElement.setHeadCellInfo(headCellInfo);

			listItemElement.setParentListItemElement(parentListItemElement);
			parentListItemElement.addChildListItemElement(listItemElement);

			// Always true after the line above, so every leaf starts a widening pass up through
			// all its ancestors.
			if (listItemElement.getParentListItemElement() != null) {
				setItemColumnSpan(listItemElement, listItemElement.getParentListItemElement());
			}
		} else {
			// A nested group is placed like a leaf but doesn't widen its ancestors itself; its
			// first leaf does that when it reaches it.
			List<Control> childItems = ((ListColumnGroup) childItem).getItems();
			ListItemElement childListItemElement = new ListItemElement(childItem);
			allListItemElements.add(childListItemElement);

			HeadCellInfo headCellInfo = new HeadCellInfo();
			String localeValue = ((ListColumnGroup) childItem).getName().getLocaleValue();
			headCellInfo.setDefaultDesc(localeValue);
			if (CollectionUtils.isEmpty(parentListItemElement.getChildListItemElements())) {
				headCellInfo.setColNum(parentListItemElement.getHeadCellInfo().getColNum());
			} else {
				headCellInfo
						.setColNum(parentListItemElement.getHeadCellInfo().getColNum()
								+ parentListItemElement.getHeadCellInfo().getColSpan()
						);
			}
			headCellInfo.setRowNum(parentListItemElement.getHeadCellInfo().getRowNum() + 1);
			headCellInfo.setColSpan(1);
			headCellInfo.setRowSpan(1);
			childListItemElement.setHeadCellInfo(headCellInfo);

			childListItemElement.setParentListItemElement(parentListItemElement);
			parentListItemElement.addChildListItemElement(childListItemElement);

			for (Control childControl : childItems) {
				this.iterateChildItems(childControl, childListItemElement, allListItemElements);
			}
		}
	}

	/**
	 * 根据当前节点，更新其父级及父级以上节点的合并列数.
	 *
	 * @param itemElement            当前节点
	 * @param parentListItemElement  当前节点的父节点
	 */
	private void setItemColumnSpan(ListItemElement itemElement, ListItemElement parentListItemElement) {
		if (parentListItemElement != null) {
			// A second or later child adds one column to the parent. A first child that is a group
			// passes its own current span up instead, so a chain of single nested groups shares
			// the width of its innermost group.
			if (parentListItemElement.getChildListItemElements().size() > 1) {
				int colSpan = parentListItemElement.getHeadCellInfo().getColSpan();
				parentListItemElement.getHeadCellInfo().setColSpan(colSpan + 1);
			} else if (parentListItemElement.getChildListItemElements().size() == 1
					&& itemElement.getControl() instanceof ListColumnGroup) {
				int colSpan = itemElement.getHeadCellInfo().getColSpan();
				parentListItemElement.getHeadCellInfo().setColSpan(colSpan);
			}
			// The pass repeats one level up until a root is reached, so every ancestor reflects
			// the new column.
			if (parentListItemElement.getParentListItemElement() != null) {
				setItemColumnSpan(parentListItemElement, parentListItemElement.getParentListItemElement());
			}
		}
	}

	/**
	 * 检查是否可以忽略.
	 *
	 * @param item 列
	 * @return 是否可以忽略 true-可以忽略  false-不可以忽略
	 */
	@SuppressWarnings("unchecked")
	private boolean ignoreField(Control item) {

		// Both values are the per-sheet entries set in generate, which must run first for the
		// sheet being processed.
		List<String> ignoreField = (List<String>) GlobalParam.get("ignoreField");
		Map<String, Map<String, Object>> mapMap = (Map<String, Map<String, Object>>) GlobalParam.get("mapMap");

		if (!(item instanceof ListColumnGroup)) {
			String listFieldKey = ((AbstractListColumn) item).getListFieldKey();
			if (((AbstractListColumn) item).getVisible() == 0 || ignoreField.contains(listFieldKey)) {
				return true;
			}
			Map<String, Object> map = mapMap.get(listFieldKey);
			if (map != null) {
				Integer visible = BaseDataConverter.convert(map.get("visible"), Integer.class);
				// A saved setting of 10 or 0 hides the column; any other value, or none that
				// converts, keeps it.
				return ((Integer) 10).equals(visible) || ((Integer) 0).equals(visible);
			}
		} else {
			// Groups are matched by their key rather than a list field key, both in the ignore
			// list and in the saved settings.
			String listFieldKey = ((ListColumnGroup) item).getKey();
			if (((ListColumnGroup) item).getVisible() == 0 || ignoreField.contains(listFieldKey)) {
				return true;
			}
			Map<String, Object> map = mapMap.get(listFieldKey);
			if (map != null) {
				Integer visible = BaseDataConverter.convert(map.get("visible"), Integer.class);
				return ((Integer) 10).equals(visible) || ((Integer) 0).equals(visible);
			}
		}
		// Columns with no saved setting and not marked hidden or ignored are exported.
		return false;
	}
}

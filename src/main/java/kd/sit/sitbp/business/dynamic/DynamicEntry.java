/*
 * Describes one dynamically added form or grid field as a serializable value object that is filled
 * once through a family of nested fluent builders. Each builder subclass holds the settings of one
 * control kind. Its build call hands the builder to the private constructor, which runs every init
 * step in a fixed order. Each step copies values only when the builder is an instance of its
 * class, so a subclass builder passes through the steps of all its ancestors as well as its own.
 * Later steps overwrite fieldType, defValue, regionType, emptyText, maxLength and editStyle set by
 * earlier ones, and a missing width is derived from the title at the end. The entry has no
 * setters; its values are read through getters.
 */
package kd.sit.sitbp.business.dynamic;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Features;
import kd.bos.entity.Tips;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.entity.fielddefvalue.DefValueDesign;
import kd.hr.hbp.common.util.HRStringUtils;

public class DynamicEntry implements Serializable {
	private static final long serialVersionUID = -5473216812057752692L;
	/**
	 * 字段所有状态均加锁
	 */
	public static final String ALL_STATUS_LOCKED = "new,edit,view,submit,audit";
	/**
	 * 字段Id
	 */
	private String key;
	/**
	 * 字段id生成参数
	 */
	private FieldIdGenerationParam fieldIdGenerationParam;
	/**
	 * 标题
	 */
	private String name;
	/**
	 * 字体色
	 */
	private String foreColor;
	/**
	 * 背景色
	 */
	private String backColor;
	/**
	 * 列是否被锁定
	 */
	private String lock;
	/**
	 * 列的宽度
	 */
	private String width;
	/**
	 * 是否隐藏列
	 */
	private boolean hidden = false;
	/**
	 * 列中内容的位置
	 */
	private String textAlign;
	/**
	 * 缺省宽度
	 */
	private static final String DEFAULT_WIDTH = "200";

	/**
	 * 控件是否开启下钻
	 */
	private boolean isHyperlink;

	/**
	 * 字段提示
	 */
	private Tips tips;

	/**
	 * 表格中字段标题是否显示
	 */
	private boolean showTitle = true;

	/**
	 * 是否必录
	 */
	private boolean mustInput = false;

	private Features features;

	/**
	 * Typed as Object because it is filled first from FieldBuilder, which accepts any object. It
	 * may then be replaced by the String default of a ComboBuilder, DateRangeBuilder or
	 * DateTimeBuilder.
	 */
	private Object defValue;

	/**
	 * 是否锁定
	 */
	private boolean isFixed = false;

	/**
	 * 是否显示属性
	 */
	private String visible = "init,new,edit,view,submit,audit";

	/**
	 * 是否忽略持久化
	 */
	private boolean dbIgnore = true;

	private String fieldName;//字段name

	private boolean noDisplayScaleZero;//金额显示后是否去除小数位后多余的0

	private boolean isFireUpdEvt = true;//是否触发字段变更

	private boolean quickAddNew = false;//是否启用快速新增

	private String displayFormatString;

	private String mask;//日期格式

	/**
	 * Written only for AmountBuilder entries and null for all others, as is amountPrecisionType.
	 */
	private String currencyFieldId;//金额／数量 所关联的币别字段id

	private String amountPrecisionType;//金额精度

	/**
	 * Written by both BaseDataBuilder and MulBaseDataBuilder. Those classes are siblings, so at
	 * most one of them applies to a given entry.
	 */
	private String baseEntityId;//基础资料

	private boolean viewDetail = true;//详情

	private String displayProp = "name";//显示属性

	private int displayStyle = 0;//显示样式

	private int basedataEditStyle = 0;//编辑样式

	private boolean openFuzzyQuery = true;//模糊查询

	private String startDateFieldKey;//日期范围起始日期key

	private String startDateFieldName;//日期范围起始日期name

	private String endDateFieldKey; //日期范围结束日期key

	private String endDateFieldName;//日期范围结束日期name

	/**
	 * Filled by either a DateRangeBuilder or a DateTimeBuilder. The two are unrelated classes, so
	 * an entry gets its hint from at most one of them.
	 */
	private LocaleString emptyText;//文字提示

	/**
	 * Stays 1 unless a DateRangeBuilder (default 1) or a DateTimeBuilder (default 2) supplies its
	 * own value. A date-time entry with nothing set therefore ends up with 2.
	 */
	private int regionType = 1;

	private String minDate;

	private String maxDate;

	private int timeZoneTransType = 0;

	private String relateOrg;

	private DefValueDesign defValueDesign;

	private boolean useRegion;

	/**
	 * For date-time entries this instance is replaced by the builder's formatter, so the entry and
	 * its DateTimeBuilder hold the same DateFormat object. Other entries keep their own instance
	 * with this pattern.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private int privacyType;//隐私配置

	private int precision = 15;//默认整数位位数

	/**
	 * Overwritten only for DecimalBuilder and AmountBuilder entries, whose builder caps it at 10.
	 */
	private int scale = 2;//默认小数位位数

	private boolean zeroShow = true;//是否显示0

	private String dataScope;//数据范围

	private String controlPropName;//控制属性名称

	/**
	 * Defaults to false here but to true in DecimalBuilder, so decimal and amount entries allow
	 * empty values unless told otherwise, while all other entries report false.
	 */
	private boolean enableNull;//是否允许空值

	private String editingMode = "summary";//编辑模式

	/**
	 * Both DecimalBuilder (default 50) and TextFieldBuilder (default 255) write this, and
	 * editStyle as well. Their builder classes are unrelated, so at most one of the two steps
	 * applies.
	 */
	private int maxLength = 50;//输入框 最大长度

	private int editStyle;

	/**
	 * 是否为容器，如：树型容器，分组容器
	 */
	private boolean isGroupContainer = false;

	/**
	 * 字段类型，存放控件分类
	 */
	private FieldTypeEnum fieldType;

	/**
	 * 分组子控件
	 */
	private List<DynamicEntry> groupChilds = new ArrayList<>(10);

	/**
	 * 下拉选项
	 */
	private List<ComboItem> items;

	/**
	 * Leaves every field at its declared default and never runs setWidth, so width stays null and
	 * fieldType stays null for entries made this way.
	 */
	public DynamicEntry() {

	}

	/**
	 * Order of the steps matters. initEntryBuilder sets the generic values first, and each typed
	 * step afterwards overwrites whatever it shares with earlier ones. setWidth runs last so that
	 * it sees the name and width already copied from the builder.
	 */
	private DynamicEntry(EntryBuilder builder) {
		initEntryBuilder(builder);
		// Every concrete builder extends FieldBuilder, so this step runs for every built entry and
		// always sets defValue, visible, dbIgnore and the other common settings.
		initFieldBuilder(builder);
		initComboBuilder(builder);
		initBaseDataBuilder(builder);
		initMulBaseDataBuilder(builder);
		initDateRangeBuilder(builder);
		initDateTimeBuilder(builder);
		initDecimalBuilder(builder);
		initTextFieldBuilder(builder);
		// Must follow initDecimalBuilder: an AmountBuilder is also a DecimalBuilder, and its
		// AMOUNT type has to replace the DECIMAL type that step writes.
		initAmountBuilder(builder);
		// The children are appended to this entry's own empty list, so the entry holds the
		// builder's children as they were at build time. Later addItems calls on the same builder
		// do not reach an entry that is already built.
		initGroupBuilder(builder);
		setWidth();
	}

	private void initGroupBuilder(EntryBuilder builder) {
		if (builder instanceof GroupBuilder) {
			this.groupChilds.addAll(((GroupBuilder) builder).children);
			// Reads GroupBuilder's GROUP type, which overrides whatever setFieldType on the base
			// builder gave.
			this.fieldType = ((GroupBuilder) builder).getFieldType();
		}
	}

	/**
	 * Derives a width only when HRStringUtils.isEmpty reports the copied width empty; a width that
	 * was given is kept exactly as written, with no unit added. With no title the result is
	 * "120px", and a title of up to 6 characters gets "140px". A longer title gets 16px per
	 * character: for example, an 8-character title gives 8*16 = "128px" and a 12-character one
	 * gives "192px".
	 */
	private void setWidth() {
		boolean widthEmpty = HRStringUtils.isEmpty(this.width);
		boolean nameEmpty = HRStringUtils.isEmpty(this.name);
		if (widthEmpty) {
			this.width = nameEmpty ? "120px"
					: this.name.length() <= 6 ? "140px" : this.name.length() * 16 + "px";
		}
	}

	/**
	 * Broad control category returned by getFieldType. BaseDataBuilder and MulBaseDataBuilder both
	 * map to BASE_DATA. DateRangeBuilder, TextFieldBuilder and a plain FieldBuilder set no type of
	 * their own, so they keep the base builder's value, which is TEXT unless setFieldType changed
	 * it.
	 */
	public enum FieldTypeEnum {
		BASE_DATA,
		TEXT,
		AMOUNT,
		DECIMAL,
		DATE_TIME,
		COMBO,
		/**
		 * 容器控件
		 */
		GROUP
	}

	/**
	 * Copies the settings every builder has. The fieldType copied here is final only for builders
	 * whose later step leaves it alone.
	 */
	private void initEntryBuilder(EntryBuilder builder) {
		this.key = builder.key;
		this.fieldIdGenerationParam = builder.fieldIdGenerationParam;
		this.name = builder.name;
		this.foreColor = builder.foreColor;
		this.backColor = builder.backColor;
		this.lock = builder.lock;
		this.width = builder.width;
		this.hidden = builder.hidden;
		this.textAlign = builder.textAlign;
		this.isGroupContainer = builder.isGroupContainer;
		this.fieldType = builder.fieldType;
	}

	/**
	 * Root of the builder chain. Its setters return EntryBuilder, so in a fluent chain the
	 * subclass setters must come first, or the result must be cast back. For example,
	 * DecimalBuilder.createInstance().setScale(4).setName(n) compiles, but calling setName first
	 * hides setScale. The same holds one level down, where DecimalBuilder setters called on an
	 * AmountBuilder return DecimalBuilder.
	 */
	public static abstract class EntryBuilder {
		/**
		 * 字段Id
		 */
		private String key;
		/**
		 * 字段id生成参数
		 */
		private FieldIdGenerationParam fieldIdGenerationParam;
		/**
		 * 标题
		 */
		private String name;
		/**
		 * 字体色
		 */
		private String foreColor;
		/**
		 * 背景色
		 */
		private String backColor;
		/**
		 * 列是否被锁定
		 */
		private String lock;
		/**
		 * 列的宽度
		 */
		private String width;
		/**
		 * 是否隐藏列
		 */
		private boolean hidden = false;
		/**
		 * 列中内容的位置
		 */
		private String textAlign = "left";

		/**
		 * Set only through setGroupContainer. A GroupBuilder does not turn it on by itself; it
		 * only sets the GROUP type and the children.
		 */
		private boolean isGroupContainer = false;
		/**
		 * 字段类型，存放控件分类
		 */
		private FieldTypeEnum fieldType = FieldTypeEnum.TEXT;

		public EntryBuilder setKey(String key) {
			this.key = key;
			return this;
		}

		public EntryBuilder setFieldIdGenerationParam(FieldIdGenerationParam fieldIdGenerationParam) {
			this.fieldIdGenerationParam = fieldIdGenerationParam;
			return this;
		}

		public EntryBuilder setName(String name) {
			this.name = name;
			return this;
		}

		public EntryBuilder setForeColor(String foreColor) {
			this.foreColor = foreColor;
			return this;
		}

		public EntryBuilder setBackColor(String backColor) {
			this.backColor = backColor;
			return this;
		}

		public EntryBuilder setLock(String lock) {
			this.lock = lock;
			return this;
		}

		public EntryBuilder setWidth(String width) {
			this.width = width;
			return this;
		}

		public EntryBuilder setHidden(boolean hidden) {
			this.hidden = hidden;
			return this;
		}

		public EntryBuilder setTextAlign(String textAlign) {
			this.textAlign = textAlign;
			return this;
		}

		public EntryBuilder setGroupContainer(boolean groupContainer) {
			isGroupContainer = groupContainer;
			return this;
		}

		/**
		 * Takes effect only for the plain field, text and date-range builders. For combo, amount,
		 * decimal, base-data, date-time and group builders the typed step overwrites it during
		 * build.
		 */
		public EntryBuilder setFieldType(FieldTypeEnum fieldType) {
			this.fieldType = fieldType;
			return this;
		}

		/**
		 * The constructor inspects the builder's runtime class, so any subclass instance yields
		 * its typed entry from here. Calling build again makes a new entry that shares the
		 * builder's object values, such as tips, the option list and the formatter.
		 */
		public DynamicEntry build() {
			return new DynamicEntry(this);
		}
	}

	private void initFieldBuilder(EntryBuilder entryBuilder) {
		if (entryBuilder instanceof FieldBuilder) {
			FieldBuilder builder = ((FieldBuilder) entryBuilder);
			this.isHyperlink = builder.isHyperlink;
			this.tips = builder.tips;
			this.showTitle = builder.showTitle;
			this.mustInput = builder.mustInput;
			this.features = builder.features;
			this.defValue = builder.defValue;
			this.isFixed = builder.isFixed;
			this.visible = builder.visible;
			this.dbIgnore = builder.dbIgnore;
			this.fieldName = builder.fieldName;
			this.noDisplayScaleZero = builder.noDisplayScaleZero;
			this.isFireUpdEvt = builder.isFireUpdEvt;
			this.quickAddNew = builder.quickAddNew;
			this.displayFormatString = builder.displayFormatString;
			this.mask = builder.mask;
		}
	}

	/**
	 * Holds the settings common to all concrete controls. Used on its own, it produces a plain
	 * field whose fieldType comes from the base builder, which is TEXT by default.
	 */
	public static class FieldBuilder extends EntryBuilder {
		/**
		 * 缺省宽度
		 */
		private static final String DEFAULT_WIDTH = "200";
		/**
		 * 控件是否开启下钻
		 */
		private boolean isHyperlink;
		/**
		 * 字段提示
		 */
		private Tips tips;
		/**
		 * 表格中字段标题是否显示
		 */
		private boolean showTitle = true;
		/**
		 * 是否必录
		 */
		private boolean mustInput = false;

		private Features features;

		private Object defValue = null;
		/**
		 * 是否锁定
		 */
		private boolean isFixed = false;
		/**
		 * 是否显示属性
		 */
		private String visible = "init,new,edit,view,submit,audit";
		/**
		 * 是否忽略持久化
		 */
		private boolean dbIgnore = true;

		private String fieldName;//字段name

		private boolean noDisplayScaleZero;//金额显示后是否去除小数位后多余的0

		private boolean isFireUpdEvt = true;//是否触发字段变更

		private boolean quickAddNew = false;//是否启用快速新增

		private String displayFormatString;

		private String mask;//日期格式

		/**
		 *  构建一个文本字段
		 *
		 * @return 字段构建器
		 */
		public static FieldBuilder createInstance() {
			return new FieldBuilder();
		}


		public FieldBuilder setHyperlink(boolean hyperlink) {
			isHyperlink = hyperlink;
			return this;
		}

		public FieldBuilder setTips(Tips tips) {
			this.tips = tips;
			return this;
		}

		public FieldBuilder setShowTitle(boolean showTitle) {
			this.showTitle = showTitle;
			return this;
		}

		public FieldBuilder setMustInput(boolean mustInput) {
			this.mustInput = mustInput;
			return this;
		}

		public FieldBuilder setFeatures(Features features) {
			this.features = features;
			return this;
		}

		/**
		 * Accepts any object. For combo, date-range and date-time builders the typed step replaces
		 * it with their own string default during build, even when that default is null.
		 */
		public FieldBuilder setDefValue(Object defValue) {
			this.defValue = defValue;
			return this;
		}

		public FieldBuilder setFixed(boolean fixed) {
			isFixed = fixed;
			return this;
		}

		public FieldBuilder setVisible(String visible) {
			this.visible = visible;
			return this;
		}

		public FieldBuilder setDbIgnore(boolean dbIgnore) {
			this.dbIgnore = dbIgnore;
			return this;
		}

		public FieldBuilder setFieldName(String fieldName) {
			this.fieldName = fieldName;
			return this;
		}

		public FieldBuilder setNoDisplayScaleZero(boolean noDisplayScaleZero) {
			this.noDisplayScaleZero = noDisplayScaleZero;
			return this;
		}

		public FieldBuilder setFireUpdEvt(boolean fireUpdEvt) {
			this.isFireUpdEvt = fireUpdEvt;
			return this;
		}

		public FieldBuilder setQuickAddNew(boolean quickAddNew) {
			this.quickAddNew = quickAddNew;
			return this;
		}

		public FieldBuilder setDisplayFormatString(String displayFormatString) {
			this.displayFormatString = displayFormatString;
			return this;
		}

		public FieldBuilder setMask(String mask) {
			this.mask = mask;
			return this;
		}

		@Override
		public DynamicEntry build() {
			return new DynamicEntry(this);
		}
	}

	private void initComboBuilder(EntryBuilder entryBuilder) {
		if (entryBuilder instanceof ComboBuilder) {
			ComboBuilder builder = (ComboBuilder) entryBuilder;
			this.defValue = builder.defValue;
			// A combo built without setItems gets a fresh empty list. With setItems the entry
			// keeps the caller's list object itself, so later changes to that list show up in the
			// entry.
			this.items = builder.items == null ? new ArrayList<>(0) : builder.items;
			this.fieldType = builder.fieldType;
		}
	}

	/**
	 * Its defValue and fieldType fields shadow those of FieldBuilder, and the combo step copies
	 * these shadowing fields.
	 */
	public static class ComboBuilder extends FieldBuilder {
		private String defValue;
		private List<ComboItem> items;
		private FieldTypeEnum fieldType = FieldTypeEnum.COMBO;

		public static ComboBuilder createInstance() {
			return new ComboBuilder();
		}

		/**
		 * Stores its argument as the combo's default value, which replaces FieldBuilder's default
		 * when the entry is built. No other ComboBuilder setter writes this field.
		 */
		public ComboBuilder setDefValue(String defValue) {
			this.defValue = defValue;
			return this;
		}

		public ComboBuilder setItems(List<ComboItem> items) {
			this.items = items;
			return this;
		}

		@Override
		public DynamicEntry build() {
			return new DynamicEntry(this);
		}
	}

	private void initAmountBuilder(EntryBuilder entryBuilder) {
		if (entryBuilder instanceof AmountBuilder) {
			AmountBuilder builder = (AmountBuilder) entryBuilder;
			this.currencyFieldId = builder.currencyFieldId;
			this.amountPrecisionType = builder.amountPrecisionType;
			this.fieldType = builder.fieldType;
		}
	}

	/**
	 * Extends DecimalBuilder, so an amount entry first receives precision, scale, zeroShow and the
	 * other decimal settings, then the currency field id and precision type.
	 */
	public static class AmountBuilder extends DecimalBuilder {
		/**
		 * 金额／数量 所关联的币别字段id
		 */
		private String currencyFieldId;

		/**
		 * 金额精度
		 */
		private String amountPrecisionType;
		private FieldTypeEnum fieldType = FieldTypeEnum.AMOUNT;

		public static AmountBuilder createInstance() {
			return new AmountBuilder();
		}

		public AmountBuilder setCurrencyFieldId(String currencyFieldId) {
			this.currencyFieldId = currencyFieldId;
			return this;
		}

		public AmountBuilder setAmountPrecisionType(String amountPrecisionType) {
			this.amountPrecisionType = amountPrecisionType;
			return this;
		}

		@Override
		public DynamicEntry build() {
			return new DynamicEntry(this);
		}
	}

	private void initBaseDataBuilder(EntryBuilder entryBuilder) {
		if (entryBuilder instanceof BaseDataBuilder) {
			BaseDataBuilder builder = (BaseDataBuilder) entryBuilder;
			this.baseEntityId = builder.baseEntityId;
			this.viewDetail = builder.viewDetail;
			this.displayProp = builder.displayProp;
			this.displayStyle = builder.displayStyle;
			this.basedataEditStyle = builder.basedataEditStyle;
			this.fieldType = builder.fieldType;
			this.openFuzzyQuery = builder.openFuzzyQuery;
		}
	}

	/**
	 * Its defaults for displayProp ("name"), viewDetail and openFuzzyQuery (true) and both styles
	 * (0) equal the entry's own defaults, so only explicit setter calls change them.
	 */
	public static class BaseDataBuilder extends FieldBuilder {
		private String baseEntityId;//基础资料

		private boolean viewDetail = true;//详情

		private String displayProp = "name";//显示属性

		private int displayStyle = 0;

		private int basedataEditStyle = 0;//编辑样式

		private boolean openFuzzyQuery = true;//模糊查询

		private FieldTypeEnum fieldType = FieldTypeEnum.BASE_DATA;

		public static BaseDataBuilder createInstance() {
			return new BaseDataBuilder();
		}

		public BaseDataBuilder setBaseEntityId(String baseEntityId) {
			this.baseEntityId = baseEntityId;
			return this;
		}

		public BaseDataBuilder setViewDetail(boolean viewDetail) {
			this.viewDetail = viewDetail;
			return this;
		}

		public BaseDataBuilder setDisplayProp(String displayProp) {
			this.displayProp = displayProp;
			return this;
		}

		public BaseDataBuilder setDisplayStyle(int displayStyle) {
			this.displayStyle = displayStyle;
			return this;
		}

		public BaseDataBuilder setBasedataEditStyle(int basedataEditStyle) {
			this.basedataEditStyle = basedataEditStyle;
			return this;
		}

		public BaseDataBuilder setOpenFuzzyQuery(boolean openFuzzyQuery) {
			this.openFuzzyQuery = openFuzzyQuery;
			return this;
		}

		@Override
		public DynamicEntry build() {
			return new DynamicEntry(this);
		}
	}

	private void initMulBaseDataBuilder(EntryBuilder entryBuilder) {
		if (entryBuilder instanceof MulBaseDataBuilder) {
			MulBaseDataBuilder builder = (MulBaseDataBuilder) entryBuilder;
			this.baseEntityId = builder.baseEntityId;
			this.displayProp = builder.displayProp;
			this.fieldType = builder.fieldType;
		}
	}

	/**
	 * Carries only the base entity id and display property, so viewDetail, displayStyle,
	 * basedataEditStyle and openFuzzyQuery keep the entry defaults. Its type is BASE_DATA, the
	 * same as a single base-data entry, so getFieldType cannot tell the two apart.
	 */
	public static class MulBaseDataBuilder extends FieldBuilder {
		private String displayProp = "name";//显示属性

		private String baseEntityId;//基础资料

		private FieldTypeEnum fieldType = FieldTypeEnum.BASE_DATA;

		public static MulBaseDataBuilder createInstance() {
			return new MulBaseDataBuilder();
		}

		public MulBaseDataBuilder setDisplayProp(String displayProp) {
			this.displayProp = displayProp;
			return this;
		}

		public MulBaseDataBuilder setBaseEntityId(String baseEntityId) {
			this.baseEntityId = baseEntityId;
			return this;
		}

		@Override
		public DynamicEntry build() {
			return new DynamicEntry(this);
		}
	}

	private void initDateRangeBuilder(EntryBuilder entryBuilder) {
		if (entryBuilder instanceof DateRangeBuilder) {
			DateRangeBuilder builder = (DateRangeBuilder) entryBuilder;
			this.startDateFieldKey = builder.startDateFieldKey;
			this.startDateFieldName = builder.startDateFieldName;
			this.endDateFieldKey = builder.endDateFieldKey;
			this.endDateFieldName = builder.endDateFieldName;
			this.emptyText = builder.emptyText;
			// The Integer is unboxed here. It is never null, because the field starts at 1 and
			// setRegionType only takes an int.
			this.regionType = builder.regionType;
			this.defValue = builder.defValue;
		}
	}

	/**
	 * Describes a range made of two date fields, each given by key and name. Its step sets no
	 * fieldType, so the entry keeps the base builder's type.
	 */
	public static class DateRangeBuilder extends FieldBuilder {
		private String startDateFieldKey;//日期范围起始日期key

		private String startDateFieldName;//日期范围起始日期name

		private String endDateFieldKey; //日期范围结束日期key

		private String endDateFieldName;//日期范围结束日期name

		private LocaleString emptyText;//文字提示

		private Integer regionType = 1;

		private String defValue;

		public static DateRangeBuilder createInstance() {
			return new DateRangeBuilder();
		}

		public DateRangeBuilder setStartDateFieldKey(String startDateFieldKey) {
			this.startDateFieldKey = startDateFieldKey;
			return this;
		}

		public DateRangeBuilder setStartDateFieldName(String startDateFieldName) {
			this.startDateFieldName = startDateFieldName;
			return this;
		}

		public DateRangeBuilder setEndDateFieldKey(String endDateFieldKey) {
			this.endDateFieldKey = endDateFieldKey;
			return this;
		}

		public DateRangeBuilder setEndDateFieldName(String endDateFieldName) {
			this.endDateFieldName = endDateFieldName;
			return this;
		}

		public DateRangeBuilder setEmptyText(LocaleString emptyText) {
			this.emptyText = emptyText;
			return this;
		}

		public DateRangeBuilder setRegionType(int regionType) {
			this.regionType = regionType;
			return this;
		}

		public DateRangeBuilder setDefValue(String defValue) {
			this.defValue = defValue;
			return this;
		}

		@Override
		public DynamicEntry build() {
			return new DynamicEntry(this);
		}
	}

	private void initDateTimeBuilder(EntryBuilder entryBuilder) {
		if (entryBuilder instanceof DateTimeBuilder) {
			DateTimeBuilder builder = (DateTimeBuilder) entryBuilder;
			this.minDate = builder.minDate;
			this.maxDate = builder.maxDate;
			this.timeZoneTransType = builder.timeZoneTransType;
			this.relateOrg = builder.relateOrg;
			this.regionType = builder.regionType;
			this.defValue = builder.defValue;
			this.defValueDesign = builder.defValueDesign;
			this.useRegion = builder.useRegion;
			// Copies the formatter reference rather than making a new one, so every entry built
			// from this builder shares one DateFormat.
			this.dateFormat = builder.dateFormat;
			this.emptyText = builder.emptyText;
			this.privacyType = builder.privacyType;
			this.fieldType = builder.fieldType;
		}
	}

	/**
	 * regionType defaults to 2 here, unlike the default of 1 for date ranges and plain entries.
	 */
	public static class DateTimeBuilder extends FieldBuilder {
		private String minDate;

		private String maxDate;

		private int timeZoneTransType = 0;

		private String relateOrg;

		private int regionType = 2;

		private String defValue;

		private DefValueDesign defValueDesign;

		private boolean useRegion;

		private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		private LocaleString emptyText;//文字提示

		private int privacyType;//隐私配置

		private FieldTypeEnum fieldType = FieldTypeEnum.DATE_TIME;

		public static DateTimeBuilder createInstance() {
			return new DateTimeBuilder();
		}

		public DateTimeBuilder setRegionType(int regionType) {
			this.regionType = regionType;
			return this;
		}

		public DateTimeBuilder setDefValue(String defValue) {
			this.defValue = defValue;
			return this;
		}

		public DateTimeBuilder setEmptyText(LocaleString emptyText) {
			this.emptyText = emptyText;
			return this;
		}

		public DateTimeBuilder setMinDate(String minDate) {
			this.minDate = minDate;
			return this;
		}

		public DateTimeBuilder setMaxDate(String maxDate) {
			this.maxDate = maxDate;
			return this;
		}

		public DateTimeBuilder setTimeZoneTransType(int timeZoneTransType) {
			this.timeZoneTransType = timeZoneTransType;
			return this;
		}

		public DateTimeBuilder setRelateOrg(String relateOrg) {
			this.relateOrg = relateOrg;
			return this;
		}

		public DateTimeBuilder setDefValueDesign(DefValueDesign defValueDesign) {
			this.defValueDesign = defValueDesign;
			return this;
		}

		public DateTimeBuilder setUseRegion(boolean useRegion) {
			this.useRegion = useRegion;
			return this;
		}

		public DateTimeBuilder setDateFormat(DateFormat dateFormat) {
			this.dateFormat = dateFormat;
			return this;
		}

		public DateTimeBuilder setPrivacyType(int privacyType) {
			this.privacyType = privacyType;
			return this;
		}

		@Override
		public DynamicEntry build() {
			return new DynamicEntry(this);
		}
	}

	private void initDecimalBuilder(EntryBuilder entryBuilder) {
		if (entryBuilder instanceof DecimalBuilder) {
			DecimalBuilder builder = (DecimalBuilder) entryBuilder;
			this.precision = builder.precision;
			this.scale = builder.scale;
			this.zeroShow = builder.zeroShow;
			this.dataScope = builder.dataScope;
			this.controlPropName = builder.controlPropName;
			this.enableNull = builder.enableNull;
			this.editingMode = builder.editingMode;
			this.maxLength = builder.maxLength;
			this.editStyle = builder.editStyle;
			// For an AmountBuilder this copies DecimalBuilder's own shadowed field, DECIMAL. The
			// amount step runs afterwards and changes it to AMOUNT.
			this.fieldType = builder.fieldType;
		}
	}

	public static class DecimalBuilder extends FieldBuilder {
		/**
		 * 默认整数位位数
		 */
		private int precision = 15;
		/**
		 * 默认小数位位数
		 */
		private int scale = 2;
		/**
		 * 是否显示0
		 */
		private boolean zeroShow = true;
		/**
		 * 数据范围
		 */
		private String dataScope;
		/**
		 * 控制属性名称
		 */
		private String controlPropName;
		/**
		 * 是否允许空值
		 */
		private boolean enableNull = true;
		/**
		 * 字段类型
		 */
		private FieldTypeEnum fieldType = FieldTypeEnum.DECIMAL;

		public static DecimalBuilder createInstance() {
			return new DecimalBuilder();
		}

		/**
		 * 编辑模式
		 */
		private String editingMode = "summary";
		/**
		 * 输入框 最大长度
		 */
		private int maxLength = 50;

		private int editStyle;

		/**
		 *
		 * @param precision	整数位长度
		 * @return 当前构建器
		 */
		public DecimalBuilder setPrecision(int precision) {
			this.precision = precision;
			return this;
		}

		/**
		 * Caps the scale at 10, so 4 stays 4 and 12 becomes 10. Values of 10 or less, including
		 * negative ones, pass through unchanged, and precision has no cap at all.
		 */
		public DecimalBuilder setScale(int scale) {
			if (scale > 10) {
				this.scale = 10;
			} else {
				this.scale = scale;
			}
			return this;
		}

		public DecimalBuilder setZeroShow(boolean zeroShow) {
			this.zeroShow = zeroShow;
			return this;
		}

		public DecimalBuilder setDataScope(String dataScope) {
			this.dataScope = dataScope;
			return this;
		}

		public DecimalBuilder setControlPropName(String controlPropName) {
			this.controlPropName = controlPropName;
			return this;
		}

		public DecimalBuilder setEnableNull(boolean enableNull) {
			this.enableNull = enableNull;
			return this;
		}

		public DecimalBuilder setEditingMode(String editingMode) {
			this.editingMode = editingMode;
			return this;
		}

		public DecimalBuilder setMaxLength(int maxLength) {
			this.maxLength = maxLength;
			return this;
		}

		public DecimalBuilder setEditStyle(int editStyle) {
			this.editStyle = editStyle;
			return this;
		}


		@Override
		public DynamicEntry build() {
			return new DynamicEntry(this);
		}
	}

	private void initTextFieldBuilder(EntryBuilder entryBuilder) {
		if (entryBuilder instanceof TextFieldBuilder) {
			TextFieldBuilder fieldBuilder = (TextFieldBuilder) entryBuilder;
			// A text entry gets 255 unless a length is set, not the entry default of 50 that
			// non-decimal, non-text entries keep.
			this.maxLength = fieldBuilder.maxLength;
			this.editStyle = fieldBuilder.editStyle;
		}
	}

	public static class TextFieldBuilder extends FieldBuilder {
		/**
		 * 文本控件最大长度
		 */
		private int maxLength = 255;
		private int editStyle;

		public static TextFieldBuilder createInstance() {
			return new TextFieldBuilder();
		}

		public TextFieldBuilder setMaxLength(int maxLength) {
			this.maxLength = maxLength;
			return this;
		}

		public TextFieldBuilder setEditStyle(int editStyle) {
			this.editStyle = editStyle;
			return this;
		}

		@Override
		public DynamicEntry build() {
			return new DynamicEntry(this);
		}
	}

	/****************************容器构建器***********************************/
	public static class GroupBuilder extends FieldBuilder {
		private FieldTypeEnum fieldType = FieldTypeEnum.GROUP;
		/**
		 * Collected in call order across addItems calls and copied into the entry at build time.
		 */
		private List<DynamicEntry> children = new ArrayList<>(10);

		public static GroupBuilder createInstance() {
			return new GroupBuilder();
		}

		/**
		 * A null or empty argument array is ignored. Null elements inside a non-empty array are
		 * added as they are, and the same entry may be added more than once.
		 */
		public GroupBuilder addItems(DynamicEntry... dynamicEntries) {
			if (dynamicEntries != null && dynamicEntries.length > 0) {
				this.children.addAll(Arrays.asList(dynamicEntries));
			}
			return this;
		}

		/**
		 * Read by initGroupBuilder to give group entries the GROUP type.
		 */
		public FieldTypeEnum getFieldType() {
			return fieldType;
		}

		@Override
		public DynamicEntry build() {
			return new DynamicEntry(this);
		}
	}

	public String getKey() {
		return key;
	}

	public FieldIdGenerationParam getFieldIdGenerationParam() {
		return fieldIdGenerationParam;
	}

	public String getName() {
		return name;
	}

	public String getForeColor() {
		return foreColor;
	}

	public String getBackColor() {
		return backColor;
	}

	public String getLock() {
		return lock;
	}

	public String getWidth() {
		return width;
	}

	public boolean isHidden() {
		return hidden;
	}

	public String getTextAlign() {
		return textAlign;
	}

	/**
	 * Always returns "200", whatever any entry's width is; setWidth never falls back to this
	 * value.
	 */
	public static String getDefaultWidth() {
		return DEFAULT_WIDTH;
	}

	public boolean isHyperlink() {
		return isHyperlink;
	}

	public Tips getTips() {
		return tips;
	}

	public boolean isShowTitle() {
		return showTitle;
	}

	public boolean isMustInput() {
		return mustInput;
	}

	public Features getFeatures() {
		return features;
	}

	/**
	 * May hold the object given to FieldBuilder or a String from a combo, date-range or date-time
	 * builder, so callers need to check its type.
	 */
	public Object getDefValue() {
		return defValue;
	}

	public boolean isFixed() {
		return isFixed;
	}

	public String getVisible() {
		return visible;
	}

	public boolean isDbIgnore() {
		return dbIgnore;
	}

	public String getFieldName() {
		return fieldName;
	}

	public boolean isNoDisplayScaleZero() {
		return noDisplayScaleZero;
	}

	public boolean isFireUpdEvt() {
		return isFireUpdEvt;
	}

	public boolean isQuickAddNew() {
		return quickAddNew;
	}

	public String getDisplayFormatString() {
		return displayFormatString;
	}

	public String getMask() {
		return mask;
	}

	public String getCurrencyFieldId() {
		return currencyFieldId;
	}

	public String getAmountPrecisionType() {
		return amountPrecisionType;
	}

	public String getBaseEntityId() {
		return baseEntityId;
	}

	public boolean isViewDetail() {
		return viewDetail;
	}

	public String getDisplayProp() {
		return displayProp;
	}

	public int getDisplayStyle() {
		return displayStyle;
	}

	public int getBasedataEditStyle() {
		return basedataEditStyle;
	}

	public boolean isOpenFuzzyQuery() {
		return openFuzzyQuery;
	}

	public String getStartDateFieldKey() {
		return startDateFieldKey;
	}

	public String getStartDateFieldName() {
		return startDateFieldName;
	}

	public String getEndDateFieldKey() {
		return endDateFieldKey;
	}

	public String getEndDateFieldName() {
		return endDateFieldName;
	}

	public LocaleString getEmptyText() {
		return emptyText;
	}

	public int getRegionType() {
		return regionType;
	}

	public String getMinDate() {
		return minDate;
	}

	public String getMaxDate() {
		return maxDate;
	}

	public int getTimeZoneTransType() {
		return timeZoneTransType;
	}

	public String getRelateOrg() {
		return relateOrg;
	}

	public DefValueDesign getDefValueDesign() {
		return defValueDesign;
	}

	public boolean isUseRegion() {
		return useRegion;
	}

	/**
	 * For date-time entries this is the same object the builder holds, shared by every entry built
	 * from that builder.
	 */
	public DateFormat getDateFormat() {
		return dateFormat;
	}

	public int getPrivacyType() {
		return privacyType;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}

	public boolean isZeroShow() {
		return zeroShow;
	}

	public String getDataScope() {
		return dataScope;
	}

	public String getControlPropName() {
		return controlPropName;
	}

	public boolean isEnableNull() {
		return enableNull;
	}

	public String getEditingMode() {
		return editingMode;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public int getEditStyle() {
		return editStyle;
	}

	public boolean isGroupContainer() {
		return isGroupContainer;
	}

	public FieldTypeEnum getFieldType() {
		return fieldType;
	}

	/**
	 * Never returns null. An entry without options gets a new empty list on each call, so adding
	 * to that list has no effect on the entry, while a combo entry returns its stored list itself.
	 */
	public List<ComboItem> getItems() {
		return items == null ? new ArrayList<>(0) : items;
	}

	/**
	 * Returns the entry's own list, not a copy, so changes made by the caller alter the entry. It
	 * is empty unless the entry came from a GroupBuilder.
	 */
	public List<DynamicEntry> getGroupChilds() {
		return this.groupChilds;
	}
}

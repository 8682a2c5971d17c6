package com.mellelia.oliver.OliverResources;

public final class R
{
	private R(){};
	// 通知アイコンセット
	public static final class  drawable {private  drawable(){}

		public static final int push_icon = 0x7f070102;

	}
	public static final class string {private string(){}

		public static final int app_id    = 0x7f100022;
		
	}
	public static final class style {private style(){}

		public static final int AppTranslucentNoTitleBar = 0x7f11000b;
		public static final int AppNoTitleBar            = 0x7f110009;
	}
}

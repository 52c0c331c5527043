/*
 * Holds a fixed song catalogue as five parallel public arrays built in the constructor, where one
 * index picks the same song's raw audio id, title, lyric string id, drawable id and image file
 * name. Each array has 36 entries, so any index from 0 to 35 is valid in all of them.
 */
package com.dorlerel.laguanakmuslim;

public class SongData {
	

	public Integer[] musicResIds;
	public String[] titles;
	public Integer[] lyricResIds;

	public Integer[] imageResIds;
	public String[] imageNames;

	public SongData() {
		
		// Entries 0 to 13 are the a-series tracks and entries 14 to 35 are the mp-series tracks.
		// For example, index 0 is a1_allahulkaafi with title Allahul Kaafi and lirik1, and index
		// 14 is mp31_rohatil with lirik15.
		musicResIds = new Integer[] {R.raw.a1_allahulkaafi,
		R.raw.a2_bunda,
		R.raw.a3_khoirolbariyyah,
		R.raw.a4_muhammadidola,
		R.raw.a5_sholawatmedley,
		R.raw.a6_yahabibalqolbi,
		R.raw.a7_yahanana,
		R.raw.a8_ayah,
		R.raw.a9_mabrukalfamabruk,
		R.raw.a10_manana,
		R.raw.a11_marhabanyaromadhon,
		R.raw.a12_muhammadibni,
		R.raw.a13_rohmanyarohman,
		R.raw.a14_sayangsayang,
		
		R.raw.mp31_rohatil,	
		R.raw.mp32_itiraf,
		R.raw.mp33_asmaulhusna,
		R.raw.mp34_astagfirullah,
		R.raw.mp35_alifbatasa,
		R.raw.mp36_rukunislam,
		R.raw.mp37_rukuniman,
		R.raw.mp38_alhamdulillah,
		R.raw.mp39_rindu_muhammadku,
		R.raw.mp40_romadhon,
		R.raw.mp41_sebatangpohon,
		R.raw.mp42_sholawat_badar,
		R.raw.mp43_wajibmuhalbagialloh,
		R.raw.mp44_sholatum,
		R.raw.mp45_dauuni,
		R.raw.mp46_sholatlahsebelumengkaudisholatkan,
		R.raw.mp47_surgaditelapakkakiibu,
		R.raw.mp48_yanabisalamalaika,
		R.raw.mp49_yabadrotim,
		R.raw.mp50_sholiwasalimda,
		R.raw.mp51_sholawatnabi,
		R.raw.mp52_sholawatnariyah,

		};

		// Only the first 14 titles have text; the 22 mp-series entries hold empty strings.
		titles = new String[] {"Allahul Kaafi",
		"Bunda",
		"Khoirol Bariyyah",
		"Muhammad SAW Idolaku",
		"Sholawat Medley",
		"Ya Habibal Qolbi",
		"Ya Hanana",
		"Ayah",
		"Mabruk Alfa Mabruk",
		"Man Ana",
		"Marhaban Ya Romadhon",
		"Muhammad Ibni Abdillah",
		"Rohman Ya Rohman",
		"Sayang Sayang",
		
		"",	
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",
	

		};

		// Lyric ids run from lirik1 to lirik36 in index order, so index i uses lirik number i + 1.
		lyricResIds = new Integer[] {R.string.lirik1,
		R.string.lirik2,
		R.string.lirik3,
		R.string.lirik4,
		R.string.lirik5,
		R.string.lirik6,
		R.string.lirik7,
		R.string.lirik8,
		R.string.lirik9,
		R.string.lirik10,
		R.string.lirik11,
		R.string.lirik12,
		R.string.lirik13,
		R.string.lirik14,

		R.string.lirik15,	
		R.string.lirik16,
		R.string.lirik17,
		R.string.lirik18,
		R.string.lirik19,
		R.string.lirik20,
		R.string.lirik21,
		R.string.lirik22,
		R.string.lirik23,
		R.string.lirik24,
		R.string.lirik25,
		R.string.lirik26,
		R.string.lirik27,
		R.string.lirik28,
		R.string.lirik29,
		R.string.lirik30,
		R.string.lirik31,
		R.string.lirik32,
		R.string.lirik33,
		R.string.lirik34,
		R.string.lirik35,
		R.string.lirik36,

		};
		
		// The first 14 songs share the zonk drawable, while each mp-series song uses a drawable
		// named after its audio file.
		imageResIds = new Integer[]{ 
		
		R.drawable.zonk,
		R.drawable.zonk,
		R.drawable.zonk,
		R.drawable.zonk,
		R.drawable.zonk,
		R.drawable.zonk,
		R.drawable.zonk,
		R.drawable.zonk,
		R.drawable.zonk,
		R.drawable.zonk,
		R.drawable.zonk,
		R.drawable.zonk,
		R.drawable.zonk,
		R.drawable.zonk,
		
		R.drawable.mp31_rohatil,
		R.drawable.mp32_itiraf,
		R.drawable.mp33_asmaulhusna,
		R.drawable.mp34_astagfirullah,
		R.drawable.mp35_alifbatasa,
		R.drawable.mp36_rukunislam,
		R.drawable.mp37_rukuniman,
		R.drawable.mp38_alhamdulillah,
		R.drawable.mp39_rindu_muhammadku,
		R.drawable.mp40_romadhon,
		R.drawable.mp41_sebatangpohon,
		R.drawable.mp42_sholawat_badar,
		R.drawable.mp43_wajibmuhalbagialloh,
		R.drawable.mp44_sholatum,
		R.drawable.mp45_dauuni,
		R.drawable.mp46_sholatlahsebelumengkaudisholatkan,
		R.drawable.mp47_surgaditelapakkakiibu,
		R.drawable.mp48_yanabisalamalaika,
		R.drawable.mp49_yabadrotim,
		R.drawable.mp50_sholiwasalimda,
		R.drawable.mp51_sholawatnabi,
		R.drawable.mp52_sholawatnariyah,
		
		
	};
		
		// File names cycle through wl1 to wl12: entries 0 to 13 run wl7 to wl10 and then wl1 to
		// wl10, entries 14 to 25 run wl1 to wl12, and entries 26 to 35 run wl1 to wl10.
		imageNames= new String[]{ 
		
		"wl7.jpg",
		"wl8.jpg",
		"wl9.jpg",
		"wl10.jpg",
		"wl1.jpg",
		"wl2.jpg",
		"wl3.jpg",
		"wl4.jpg",
		"wl5.jpg",
		"wl6.jpg",
		"wl7.jpg",
		"wl8.jpg",
		"wl9.jpg",
		"wl10.jpg",
		
		"wl1.jpg",
		"wl2.jpg",
		"wl3.jpg",
		"wl4.jpg",
		"wl5.jpg",
		"wl6.jpg",
		"wl7.jpg",
		"wl8.jpg",
		"wl9.jpg",
		"wl10.jpg",
		"wl11.jpg",
		"wl12.jpg",
		
		"wl1.jpg",
		"wl2.jpg",
		"wl3.jpg",
		"wl4.jpg",
		"wl5.jpg",
		"wl6.jpg",
		"wl7.jpg",
		"wl8.jpg",
		"wl9.jpg",
		"wl10.jpg",
		
	};
	

	}
	
}

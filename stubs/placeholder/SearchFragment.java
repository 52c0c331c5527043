/*
 * PLACEHOLDER, not a stand-in: lets HomeFragment compile while the real
 * src/main/java/.../albums/SearchFragment.java (issue 9) is still excluded (kept outside its
 * package folder so that exclude pattern does not catch it). Delete this file when
 * that one leaves the excludes list.
 */
package com.dorlerel.laguanakmuslim.albums;

import androidx.fragment.app.Fragment;

public class SearchFragment extends Fragment {
}

/*
 * Builds the member page as a single RecyclerView list. A CommonAdapter with member-page, section
 * and header factories renders the rows. genItems makes a header from the stored nickname, email
 * and image path, then section titles, then page rows whose clicks come from
 * MemberPageOnClickListenerManager. The list is built in onCreate and rebuilt in onResume, so
 * profile values saved while away show on return.
 */
package com.example.android_cmdailynews.memberpage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.commonadapter.BaseViewHolder
import com.example.android_cmdailynews.commonadapter.CommonAdapter
import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel
import com.example.android_cmdailynews.dataclass.HeaderItem
import com.example.android_cmdailynews.dataclass.PageItem
import com.example.android_cmdailynews.dataclass.SectionItem
import com.example.android_cmdailynews.profilepage.ProfileActivity
import com.example.android_cmdailynews.sharepreference.SharePreferenceController
import com.example.android_cmdailynews.utils.CustomConfig
import kotlinx.android.synthetic.main.activity_member.*

class MemberActivity : AppCompatActivity(), MemberView {

    companion object {
        fun getMemberActivityIntent(context: Context): Intent =
            Intent(context, MemberActivity::class.java)
    }

    // lazy: the first access, in setRecyclerView during onCreate, creates the adapter. onResume
    // always runs after onCreate, so it gets the same instance.
    private val commonAdapter by lazy { genCommonAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member)
        setRecyclerView()
        setOnBackClick()
        setEditTextViewOnClickListener()
    }

    override fun onResume() {
        super.onResume()
        // onResume also follows onCreate on first start, so genItems runs twice then. Only
        // position 0, the HeaderItem, is explicitly notified, which is the row built from profile
        // values.
        commonAdapter.updateData(genItems())
        commonAdapter.notifyItemChanged(0)
    }

    private fun setEditTextViewOnClickListener() {
        edit_textView.setOnClickListener {
            startActivity(ProfileActivity.getIntent())
        }
    }

    private fun setRecyclerView() {
        // Banner updating and the progress bar are turned off for this list before any data is
        // set.
        commonAdapter.setCanUpdateBanner(false)
        commonAdapter.setIsShowProgressBar(false)
        commonAdapter.updateData(genItems())
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = commonAdapter
    }

    private fun genCommonAdapter() = CommonAdapter(genFactoryList())

    // The adapter receives the three factories in this order: member page, section, header.
    private fun genFactoryList(): List<BaseViewHolder.Factory> {
        val factoryList = mutableListOf<BaseViewHolder.Factory>()
        val memberPageFactory = genMemberPageFactory()
        val sectionFactory = genSectionFactory()
        val headerFactory = genHeaderFactory()
        factoryList.add(memberPageFactory)
        factoryList.add(sectionFactory)
        factoryList.add(headerFactory)
        return factoryList
    }

    private fun genMemberPageFactory() = MemberPageViewHolder.Factory(null)
    private fun genSectionFactory() = SectionViewHolder.Factory(null)
    private fun genHeaderFactory() = HeaderViewHolder.Factory(null)


    // Each call builds a new MemberPageOnClickListenerManager and reads the preferences again. The
    // adding order fixes the positions, with the header at 0, which onResume depends on.
    private fun genItems(): MutableList<ViewHolderDataBaseModel> {
        val memberPageOnClickListenerManager = MemberPageOnClickListenerManager()
        val sharePreferenceController = SharePreferenceController.getInstance(this)

        val mutableList = mutableListOf<ViewHolderDataBaseModel>()
        mutableList.add(
            HeaderItem(
                sharePreferenceController.nickname,
                sharePreferenceController.email,
                sharePreferenceController.headerImagePath
            )
        )
        mutableList.add(
            SectionItem(
                getString(R.string.normalSetting)
            )
        )
        // These first two page rows pass false explicitly as the third argument. The rows after
        // them, apart from the version row, omit it and take PageItem's default.
        mutableList.add(
            PageItem(
                getString(R.string.articleFontSize),
                memberPageOnClickListenerManager.articleFontSize.getOnClickListener(),
                false
            )
        )
        mutableList.add(
            SectionItem(
                getString(R.string.aboutUs)
            )
        )
        mutableList.add(
            PageItem(
                getString(R.string.serviceArticle),
                memberPageOnClickListenerManager.serviceArticle.getOnClickListener(),
                false
            )
        )
        mutableList.add(
            PageItem(
                getString(R.string.privacyArticle),
                memberPageOnClickListenerManager.privacyArticle.getOnClickListener()
            )
        )
        mutableList.add(
            PageItem(
                getString(R.string.copyrightArticle),
                memberPageOnClickListenerManager.copyrightArticle.getOnClickListener()
            )
        )
        mutableList.add(
            PageItem(
                getString(R.string.rateUs),
                memberPageOnClickListenerManager.rateUs.getOnClickListener()
            )
        )
        mutableList.add(
            PageItem(
                getString(R.string.connectUs),
                memberPageOnClickListenerManager.connectUs.getOnClickListener()
            )
        )
        mutableList.add(
            PageItem(
                getString(R.string.shareAppToFriend),
                memberPageOnClickListenerManager.shareAppToFriend.getOnClickListener()
            )
        )
        // The version row gets no click listener, passes true as the third argument, and shows
        // CustomConfig's versionName as a fourth value.
        mutableList.add(
            PageItem(
                getString(R.string.versionInfo),
                null,
                true,
                CustomConfig.instance.versionName
            )
        )
        mutableList.add(
            PageItem(
                getString(R.string.logout),
                memberPageOnClickListenerManager.logout.getOnClickListener()
            )
        )
        return mutableList
    }

    // The back arrow only closes this activity and returns to the previous screen.
    private fun setOnBackClick() {
        back_image_view.setOnClickListener {
            finish()
        }
    }
}

/*
 * Edits a PsSubmission, showing one of five submission slots at a time, with the slot picked by an
 * index choice. Edits are buffered in local store arrays: switching the index saves the shown
 * fields into the old slot and loads the new one, and update copies the model's records into the
 * store and shows the selected slot. Submit writes the store back into the model, dropping slots
 * whose date is empty, while Clear empties the store and fields without touching the model.
 * setParent must run before update or any event, since every handler does nothing while
 * m_submission is null.
 */
package jvx.rsrc;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsStackLayout;
import jv.object.PsUpdateIf;
import jv.objectGui.GuiStackLayout;
import jv.rsrc.PsModelInfo_IP;

public class PsSubmission_IP  extends PsModelInfo_IP {

	protected PsSubmission	m_submission;
	protected Panel			m_pSubmission, m_pReview;
	protected Label			m_lSubmission;

	/**
	 * m_numSubmissions counts the slots in use in this dialog and grows when a higher index is
	 * picked; m_currSubmissionInd is the slot whose values are on screen.
	 */
	protected int			m_numSubmissions, m_currSubmissionInd;
	protected Choice		m_cSubmissionIndex;
	protected Label			m_lSubmissionId, m_lSubmissionDate;
	protected TextField		m_tSubmissionId, m_tSubmissionDate;
	protected Label			m_lRating;
	protected Choice		m_cRating;
	protected Label			m_lReviewerId, m_lReviewDate, m_lReviewComment;
	protected TextField		m_tReviewerId, m_tReviewDate;
	protected TextArea		m_tReviewComment;
	/**
	 * Per-slot buffers indexed like the model's arrays; they hold edits until Submit copies them
	 * into the model.
	 */
	protected String[]		m_submissionIdStore, m_submissionDateStore;
	protected String[]		m_ratingStore, m_reviewerIdStore;
	protected String[]		m_reviewDateStore, m_reviewCommentStore;


	public PsSubmission_IP(boolean editable) {
		super(editable);
		this.setLayout(new BorderLayout());

		m_lSubmission = new Label("Submission");
		m_lSubmission.setFont(PsConfig.getFont(3));

		m_currSubmissionInd = 0;
		m_cSubmissionIndex = new Choice();
		// The labels are 1-based, "1" to "5", while getSelectedIndex is 0-based.
		for(int i=0; i<PsSubmission.m_maxNumSubmissions; i++)
			m_cSubmissionIndex.addItem(String.valueOf(i+1));
		m_lSubmissionId = new Label("Global Id");
		m_tSubmissionId = new TextField();
		m_lSubmissionDate = new Label("Date");
		m_tSubmissionDate = new TextField();
		m_lRating = new Label("Rating");
		m_cRating = new Choice();
		for(int i=0; i<PsSubmission.RATING.length; i++)
			m_cRating.addItem(PsSubmission.RATING[i]);
		m_cRating.select(PsSubmission.RATING[0]);
		m_lReviewerId = new Label("Reviewer");
		m_tReviewerId = new TextField();
		m_lReviewDate = new Label("Date");
		m_tReviewDate = new TextField();
		m_lReviewComment = new Label("Comment");
		m_tReviewComment = new TextArea(3, 30);

		m_submissionIdStore		= new String[PsSubmission.m_maxNumSubmissions];
		m_submissionDateStore	= new String[PsSubmission.m_maxNumSubmissions];
		m_ratingStore			= new String[PsSubmission.m_maxNumSubmissions];
		m_reviewerIdStore		= new String[PsSubmission.m_maxNumSubmissions];
		m_reviewDateStore		= new String[PsSubmission.m_maxNumSubmissions];
		m_reviewCommentStore	= new String[PsSubmission.m_maxNumSubmissions];
		// Empty strings rather than nulls, so that loading a slot never visited before shows empty
		// fields.
		for(int i=0; i<PsSubmission.m_maxNumSubmissions; i++) {
			m_submissionIdStore[i]		= "";
			m_submissionDateStore[i]	= "";
			m_ratingStore[i]			= "";
			m_reviewerIdStore[i]		= "";
			m_reviewDateStore[i]		= "";
			m_reviewCommentStore[i]		= "";
		}

		m_cSubmissionIndex.addItemListener(this);
	}


	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PsSubmission, or the cast throws ClassCastException.
		m_submission = (PsSubmission)parent;
	}


	public void itemStateChanged(ItemEvent e) {
		if(m_submission == null)
			return;
		Object emitter = e.getSource();
		if(emitter == m_cSubmissionIndex) {
			// The shown fields are saved into the old slot before m_currSubmissionInd changes
			// below, or the edits would go to the newly picked slot.
			m_submissionIdStore[m_currSubmissionInd] = m_tSubmissionId.getText();
			m_submissionDateStore[m_currSubmissionInd] = m_tSubmissionDate.getText();
			m_ratingStore[m_currSubmissionInd] = m_cRating.getSelectedItem();
			m_reviewerIdStore[m_currSubmissionInd] = m_tReviewerId.getText();
			m_reviewDateStore[m_currSubmissionInd] = m_tReviewDate.getText();
			m_reviewCommentStore[m_currSubmissionInd] = m_tReviewComment.getText();
			m_currSubmissionInd = m_cSubmissionIndex.getSelectedIndex();
			// With two slots in use and label "5" picked, the count becomes 5, so slots 2 and 3
			// count as in use with empty values until Submit drops them.
			if(m_currSubmissionInd >= m_numSubmissions)
				m_numSubmissions = m_currSubmissionInd+1;
			m_tSubmissionId.setText(m_submissionIdStore[m_currSubmissionInd]);
			m_tSubmissionDate.setText(m_submissionDateStore[m_currSubmissionInd]);
			// An empty stored rating is not among the choice items, so the previous selection
			// stays.
			m_cRating.select(m_ratingStore[m_currSubmissionInd]);
			m_tReviewerId.setText(m_reviewerIdStore[m_currSubmissionInd]);
			m_tReviewDate.setText(m_reviewDateStore[m_currSubmissionInd]);
			m_tReviewComment.setText(m_reviewCommentStore[m_currSubmissionInd]);
			return;
		}
		super.itemStateChanged(e);
	}


	public boolean update(Object emitter) {
		if(m_submission == null) {
			PsDebug.warning("missing display");
			return false;
		}
		// Only a change of the model itself reloads the fields; every emitter is still passed on
		// to the superclass.
		if(emitter == m_submission) {
			m_numSubmissions = m_submission.m_numSubmissions;
			if(m_numSubmissions > 0) {
				int index = m_cSubmissionIndex.getSelectedIndex();
				// If the model has two records and index 3 is selected, for example, the selection
				// resets to the first slot.
				if(index<0 || index>=m_numSubmissions) {
					index = 0;
					m_cSubmissionIndex.select(index);
				}
				m_currSubmissionInd = index;
				m_tSubmissionId.setText(m_submission.m_submissionId[index]);
				m_tSubmissionDate.setText(m_submission.m_submissionDate[index]);
				m_cRating.select(m_submission.m_rating[index]);
				m_tReviewerId.setText(m_submission.m_reviewerId[index]);
				m_tReviewDate.setText(m_submission.m_reviewDate[index]);
				m_tReviewComment.setText(m_submission.m_reviewComment[index]);
				// Store slots at or beyond the model's count keep whatever they held before.
				for(int i=0; i<m_numSubmissions; i++) {
					m_submissionIdStore[i]		= m_submission.m_submissionId[i];
					m_submissionDateStore[i]	= m_submission.m_submissionDate[i];
					m_ratingStore[i]			= m_submission.m_rating[i];
					m_reviewerIdStore[i]		= m_submission.m_reviewerId[i];
					m_reviewDateStore[i]		= m_submission.m_reviewDate[i];
					m_reviewCommentStore[i]		= m_submission.m_reviewComment[i];
				}
			}
		}
		return super.update(emitter);
	}


	public void actionPerformed(ActionEvent e) {
		if(m_submission == null)
			return;
		Object emitter = e.getSource();
		// The fields on screen may not have been saved yet, so they are copied into the selected
		// slot first, which is then in use (a model without history has none in use).
		if(emitter == super.m_bSubmit) {
			int index = m_cSubmissionIndex.getSelectedIndex();
			// Picking label "4" with two slots in use makes the count 4.
			if(index >= m_numSubmissions)
				m_numSubmissions = index+1;
			m_submissionIdStore[index] = m_tSubmissionId.getText();
			m_submissionDateStore[index] = m_tSubmissionDate.getText();
			m_ratingStore[index] = m_cRating.getSelectedItem();
			m_reviewerIdStore[index] = m_tReviewerId.getText();
			m_reviewDateStore[index] = m_tReviewDate.getText();
			m_reviewCommentStore[index] = m_tReviewComment.getText();
			// Slots whose date is null or empty are dropped and the rest packed to the front: with
			// dates "a", "" and "b", the model gets slots 0 and 2 as entries 0 and 1, and n is 2.
			int n=0;
			for(int i=0; i<m_numSubmissions; i++) {
				if(m_submissionDateStore[i] != null && !m_submissionDateStore[i].equals("")) {
					m_submission.m_submissionId[n]		= m_submissionIdStore[i];
					m_submission.m_submissionDate[n]	= m_submissionDateStore[i];
					m_submission.m_rating[n]			= m_ratingStore[i];
					m_submission.m_reviewerId[n]		= m_reviewerIdStore[i];
					m_submission.m_reviewDate[n]		= m_reviewDateStore[i];
					m_submission.m_reviewComment[n]		= m_reviewCommentStore[i];
					n++;
				}
			}
			// Model entries past the packed ones are reset to empty strings.
			for(int i=n; i<PsSubmission.m_maxNumSubmissions; i++) {
				m_submission.m_submissionId[i]		= "";
				m_submission.m_submissionDate[i]	= "";
				m_submission.m_rating[i]			= "";
				m_submission.m_reviewerId[i]		= "";
				m_submission.m_reviewDate[i]		= "";
				m_submission.m_reviewComment[i]		= "";
			}
			// Only the model count reflects the packing; this dialog's count and store arrays stay
			// unpacked.
			m_submission.m_numSubmissions = n;
			// The superclass handles Submit after the model already holds the new records.
			super.actionPerformed(e);
			return;
		}
		if(emitter == super.m_bClear) {
			// Clear leaves one slot in use and returns without calling the superclass, so the
			// model keeps its records until the next Submit.
			m_numSubmissions = 1;
			m_cSubmissionIndex.select(0);
			m_currSubmissionInd = 0;
			m_tSubmissionId.setText("");
			m_tSubmissionDate.setText("");
			m_cRating.select(PsSubmission.RATING[0]);
			m_tReviewerId.setText("");
			m_tReviewDate.setText("");
			m_tReviewComment.setText("");
			for(int i=0; i<PsSubmission.m_maxNumSubmissions; i++) {
				m_submissionIdStore[i]		= "";
				m_submissionDateStore[i]	= "";
				m_ratingStore[i]			= "";
				m_reviewerIdStore[i]		= "";
				m_reviewDateStore[i]		= "";
				m_reviewCommentStore[i]		= "";
			}
			return;
		}
		super.actionPerformed(e);
	}


	/**
	 * Lays out the components made in the constructor, so it runs after construction, as
	 * showInfoPanel does.
	 */
	public void init() {
		super.init();

		m_pSubmission = new Panel();
			m_pSubmission.setLayout(new GuiStackLayout(0));
			Panel p = new Panel();
			p.setLayout(new BorderLayout());
			p.add("North", m_lSubmission);
			m_pSubmission.add("Left Fill", p);
			PsPanel pp = new PsPanel();
			pp.setLayout(new PsStackLayout(3));

			Panel pp1 = new Panel();
			pp1.setLayout(new GuiStackLayout(0, 0));
				Panel pp11 = new Panel();
				pp11.setLayout(new GridLayout(2,1));
				pp11.add(new Label("Index"));
				pp11.add(m_cSubmissionIndex);
				pp1.add("Left Fill", pp11);
				Panel pp12 = new Panel();
				pp12.setLayout(new GridLayout(2,2));
				pp12.add(m_lSubmissionId);
				pp12.add(m_lSubmissionDate);
				pp12.add(m_tSubmissionId);
				pp12.add(m_tSubmissionDate);
				pp1.add("Right Fill*3", pp12);
			pp.add(pp1);

			Panel pp2 = new Panel();
			pp2.setLayout(new GuiStackLayout(0, 0));
				Panel pp21 = new Panel();
				pp21.setLayout(new BorderLayout());
				pp21.add("North", new Label("Review"));
				pp2.add("Left Fill", pp21);
				Panel pp22 = new Panel();
				pp22.setLayout(new GridLayout(3,2));
				pp22.add(m_lReviewerId);
				pp22.add(m_lReviewDate);
				pp22.add(m_tReviewerId);
				pp22.add(m_tReviewDate);
				pp22.add(m_lRating);
				pp22.add(m_cRating);
				pp2.add("Right Fill*3", pp22);
			pp.add(pp2);

			Panel pp3 = new Panel();
			pp3.setLayout(new GuiStackLayout(0, 0));
				Panel pp31 = new Panel();
				pp31.setLayout(new BorderLayout());
				pp31.add("North", m_lReviewComment);
				pp3.add("Left Fill", pp31);
				Panel pp32 = new Panel();
				pp32.setLayout(new BorderLayout());
				pp32.add("North", m_tReviewComment);
				pp3.add("Right Fill*3", pp32);
			pp.add(pp3);

			pp.addLine(1);
			m_pSubmission.add("Right Fill*3", pp);
		// super.p is only used after super.init, which therefore has to run first.
		super.p.add(m_pSubmission);
	}
}
